/*
 * Holds the single configured HTTP client for the backend and issues every JSON request and
 * upload, choosing authorization and cache handling per call. initialize must run first, on the
 * main thread. It sets up preference storage, this client, the current installation and then the
 * LRU cache; until it has run, send and upload throw. send builds the URL and body, picks one
 * Authorization header, may answer from the cache, and otherwise enqueues an OkHttp call. Every
 * listener callback is posted through a Handler created on the main thread, so results arrive
 * there.
 */
package com.melronex.bend;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendHttpUtils;
import com.melronex.bend.utils.BendJsonUtils;
import com.melronex.bend.utils.BendSharedPreferenceStorage;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class BendClient {

    private final String TAG = BendClient.class.getSimpleName();

    /**
     * Prefix placed before every send path; upload URLs are used exactly as given and do not get
     * it.
     */
    private String mBaseUrl;
    private String mApiKey;
    /**
     * Paired with mApiKey for Basic auth on anonymous calls, while mApiMasterSecret, which may be
     * null, is used for master calls.
     */
    private String mApiSecret;
    private String mApiMasterSecret;

    private OkHttpClient mHttpClient;
    /**
     * Built with the no-argument constructor on the thread that called initialize, which is
     * checked to be the main thread, so posted callbacks run there.
     */
    private android.os.Handler mHandler;

    private boolean mIsInitialized;
    /**
     * Transient flags read only while send builds its headers; runAnonymously and
     * runOnBehalfOfMaster set them just around their runnable.
     */
    private boolean mIsNextCallAnonymously;
    private boolean mIsNextCallOnBehalfOfMaster;

    /**
     * Optional session token; when set and neither flag is on, it is sent as 'Bend <token>'.
     */
    private String mAuthToken;

    /**
     * Lazy holder: the JVM builds INSTANCE once, on first use of this class, without explicit
     * locking.
     */
    private static class Holder {
        static final BendClient INSTANCE = new BendClient();
    }

    @NonNull
    static BendClient getInstance() {

        return Holder.INSTANCE;
    }

    public static void initialize(@NonNull Context context, @NonNull String baseUrl,
                                  @NonNull String apiKey, @NonNull String apiSecret,
                                  @Nullable String apiMasterSecret) {

        // Compares loopers, so a call from any background thread fails before anything is set up.
        if(android.os.Looper.myLooper() != android.os.Looper.getMainLooper())
            throw new IllegalStateException("Call BendClient::initialize() from main thread!");

        BendSharedPreferenceStorage.getInstance().init(context);

        getInstance().initializeInternal(baseUrl, apiKey, apiSecret, apiMasterSecret);

        // The installation is created before the cache because the cache is initialized with its
        // app version, or with "0" when that version is null.
        BendInstallation.initializeCurrentInstallation(context);

        //initialize lru cache
        BendLruCache.getInstance().initialize(context, BendInstallation.getCurrentInstallation().getAppVersion() != null ?
                BendInstallation.getCurrentInstallation().getAppVersion() : "0");
    }

    private void initializeInternal(@NonNull String baseUrl,
                                    @NonNull String apiKey, @NonNull String apiSecret,
                                    @Nullable String apiMasterSecret) {

        mBaseUrl = baseUrl;
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        mApiMasterSecret = apiMasterSecret;

        // Calling initialize again replaces the client, the handler and all keys.
        mHttpClient = new OkHttpClient();
        // A value of 0 means OkHttp applies no write timeout, so long request bodies are not cut
        // off by one.
        mHttpClient.setWriteTimeout(0, TimeUnit.MILLISECONDS);
        mHandler = new android.os.Handler();

        // Set last, so checkInitialized passes only after every field above has been assigned.
        mIsInitialized = true;
    }

    /**
     * Takes precedence over current-user Basic auth in later send calls; null or empty falls back
     * to that user.
     */
    public static void setAuthToken(@Nullable String token) {

        getInstance().mAuthToken = token;
    }

    @Nullable
    public static String getAuthToken() {
        return getInstance().mAuthToken;
    }

    /**
     * Only send calls made synchronously inside the runnable see the flag. The anonymous flag is
     * checked first, so nesting this inside runAnonymously has no effect.
     */
    public static void runOnBehalfOfMaster(Runnable runnable) {

        getInstance().mIsNextCallOnBehalfOfMaster = true;
        runnable.run();
        getInstance().mIsNextCallOnBehalfOfMaster = false;
    }

    /**
     * Send calls made inside the runnable authenticate with the app key and secret instead of any
     * token or user credentials.
     */
    public static void runAnonymously(Runnable runnable) {

        getInstance().mIsNextCallAnonymously = true;
        runnable.run();
        getInstance().mIsNextCallAnonymously = false;
    }

    /**
     * Non-200 replies are still delivered through onSuccess together with the response; only
     * transport errors and CacheOnly misses reach onFailure.
     */
    void send(@NonNull final String method, @NonNull String path,
              @Nullable Map<String, Object> params, BendLruCache.CachePolicy cachePolicy,
              @Nullable final BendJsonListener listener) {

        checkInitialized();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Accept", "application/json");

        //Common
        String urlString = mBaseUrl + path.replace(":apiKey", BendHttpUtils.urlEncodeUTF8(mApiKey));
        // Holds the encoded query or JSON body, and is kept only for logging.
        String contentString = null;

        RequestBody requestBody = null;

        // GET moves params into the query string, while DELETE, POST and PUT send them as a JSON
        // body. Any other method string adds neither, and the builder keeps its default GET.
        switch (method) {
            case "GET":
                requestBuilder.get();
                if (params != null && params.size() > 0) {
                    if (!urlString.contains("?")) {
                        urlString += "?";
                    }
                    contentString = BendHttpUtils.urlEncodeUTF8(params);
                    urlString += contentString;
                }
                break;
            case "DELETE":
            case "POST":
            case "PUT":

                // A null or empty map sends no JSON at all rather than '{}'.
                if (params != null && params.size() > 0) {
                    contentString = BendJsonUtils.mapToJson(params);
                    requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contentString);
                } else {
                    contentString = null;
                }

                switch (method) {
                    case "DELETE":
                        requestBuilder.delete(requestBody);
                        break;
                    case "PUT":
                        // OkHttp refuses PUT and POST without a body, so a zero-length body stands
                        // in; DELETE accepts null and is sent without one.
                        requestBuilder.put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                        break;
                    case "POST":
                        requestBuilder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                        break;
                }
                break;
            default:
                break;
        }

        requestBuilder.url(urlString);


        // One Authorization header is chosen, in this order: anonymous flag (key and secret),
        // master flag (key and master secret), auth token, then the current user's username and
        // password. If none applies, the request goes out without the header.
        if (mIsNextCallAnonymously) {
            requestBuilder.addHeader("Authorization",
                "Basic" +
                " " + BendHttpUtils.generateBasicAuthHeaderValue(mApiKey, mApiSecret));
        } else if(mIsNextCallOnBehalfOfMaster) {
            requestBuilder.addHeader("Authorization",
                    "Basic" +" " + BendHttpUtils.generateBasicAuthHeaderValue(mApiKey, mApiMasterSecret));
        } else if (!TextUtils.isEmpty(mAuthToken)) {
            requestBuilder.addHeader("Authorization",
                "Bend" + " " +  mAuthToken);
        }
        else if (BendUser.getCurrentUser() != null) {
            requestBuilder.addHeader("Authorization",
                    "Basic" + " " +
                            BendHttpUtils.generateBasicAuthHeaderValue(BendUser.getCurrentUser().getUsername(),
                                    BendUser.getCurrentUser().getPassword()));
        }

        final Request request = requestBuilder.build();

        Log.d(TAG, "=======================================");
        Log.d(TAG, "Request: " + request.toString());
        if (params != null) {
            Log.d(TAG, "Params: " + params.toString());
        }
        if (contentString != null) {
            Log.d(TAG, "Content(Raw): " + contentString);
        }
        Log.d(TAG, "CachePolicy: " + cachePolicy.toString());
        Log.d(TAG, "=======================================");

        //return cache (if available) if callback exists
        final String cacheKey = urlString;
        // Final yet assigned inside the switch cases, so the posted Runnables can capture it.
        final String cachedResponse;
        // The cache key is the final URL, so GET params are part of it while request bodies are
        // not. CacheOnly answers from the cache and returns without a request. CacheThenNetwork
        // posts any cached copy and then still sends the request, NetworkOnly goes straight to the
        // network, and any other policy returns here with no request.
        switch (cachePolicy) {
            case CacheOnly:
                if (BendLruCache.getInstance().isInitialized()) {
                    if (BendLruCache.getInstance().contains(cacheKey)) {
                        // The stored value can still read as null here, and it is then passed to
                        // onSuccess as is, with isCached true.
                        cachedResponse = BendLruCache.getInstance().getStringOrNull(cacheKey);

                        Log.d(TAG, "=======================================");
                        Log.d(TAG, "Response: " + "cache");
                        if(cachedResponse != null)
                            Log.d(TAG, "Content: " + cachedResponse);
                        Log.d(TAG, "=======================================");

                        if (listener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(null, cachedResponse, true);
                                }
                            });
                        }
                    } else {
                        // A CacheOnly miss is reported as onFailure with both arguments null.
                        if (listener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(null, null);
                                }
                            });
                        }
                    }
                    return;
                } else {
                    return;
                }
            // On a hit the cached onSuccess is posted before the call is enqueued, so it reaches
            // the listener ahead of the network result.
            case CacheThenNetwork:
                if (BendLruCache.getInstance().isInitialized())
                    if (BendLruCache.getInstance().contains(cacheKey)) {
                        cachedResponse = BendLruCache.getInstance().getStringOrNull(cacheKey);

                        Log.d(TAG, "=======================================");
                        Log.d(TAG, "Response: " + "cache");
                        if(cachedResponse != null)
                            Log.d(TAG, "Content: " + cachedResponse);
                        Log.d(TAG, "=======================================");

                        if (listener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(null, cachedResponse, true);
                                }
                            });
                        }
                } break;
            case NetworkOnly:
                break;
            default:
                return;
        }

        // Request to server
        Call call = mHttpClient.newCall(request);
        // These callbacks run on OkHttp's worker thread, so each listener call is posted to
        // mHandler rather than made directly.
        call.enqueue(new com.squareup.okhttp.Callback() {

            /**
             * Called when the request could not be executed.
             */
            @Override
            public void onFailure(final com.squareup.okhttp.Request request, final IOException e) {

                Log.d(TAG, "=======================================");
                Log.d(TAG, "Response: " + e);
                Log.d(TAG, "=======================================");

                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(null, e);
                        }
                    });
                }
            }

            /**
             * Called when the HTTP response was returned by the remote server. The response code
             * may still be an unsuccessful one like 404 or 500.
             */
            @Override
            public void onResponse(final Response response) throws IOException {

                //get response content
                ResponseBody responseBody = response.body();
                // Reads the whole body here on the worker thread; it is cached only for a 200 GET
                // under CacheThenNetwork, never under CacheOnly or NetworkOnly.
                final String respContentString = (responseBody != null) ? responseBody.string() : null;

                //cache response if necessary
                if(respContentString != null && TextUtils.equals("GET", method)
                   && response.code() == 200)
                    if (cachePolicy == BendLruCache.CachePolicy.CacheThenNetwork
                        && BendLruCache.getInstance().isInitialized())
                        BendLruCache.getInstance().put(cacheKey,respContentString);

                Log.d(TAG, "=======================================");
                Log.d(TAG, "Response: " + response.toString());
                if(respContentString != null)
                    Log.d(TAG, "Content: " + respContentString);
                Log.d(TAG, "=======================================");

                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing body is delivered as an empty string, so listeners never
                            // get null content from the network.
                            listener.onSuccess(response, (respContentString != null) ? respContentString : "", false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends content as an application/octet-stream PUT straight to urlString, with no base URL and
     * no Authorization header; progress and the final response are posted to mHandler.
     */
    void upload(@NonNull String urlString, @NonNull final byte[] content, @NonNull final String contentType,
                @Nullable final BendProgressListener listener) {

        checkInitialized();

        Request.Builder requestBuilder = new Request.Builder();


        RequestBody body = new RequestBody() {

            @Override
            public MediaType contentType() {

                //we use octetStream
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {

                // The length is known from the array, so OkHttp can send a Content-Length header
                // instead of chunked encoding.
                return content.length;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {

                Source source = null;
                try {
                    source = Okio.source(new ByteArrayInputStream(content));
                    long totalBytesRead = 0;
                    // Each step reads at most 8192 bytes into the sink's buffer and flushes them.
                    // For example, 20000 bytes read in full chunks report progress 8192, 16384 and
                    // 20000, each against a total of 20000.
                    for (long readCount; (readCount = source.read(bufferedSink.buffer(), 8192L)) != -1; ) {
                        totalBytesRead += readCount;
                        bufferedSink.flush();

                        if (listener != null) {
                            // Copied into a final local because the posted Runnable runs later and
                            // can capture only final values.
                            final long finalTotalBytesRead = totalBytesRead;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(finalTotalBytesRead, contentLength());
                                }
                            });
                        }
                    }
                } finally {
                    // Closes the source even when a read or flush throws.
                    Util.closeQuietly(source);
                }
            }
        };

        requestBuilder.put(body);
        requestBuilder.url(urlString);

        Request request = requestBuilder.build();

        Log.d(TAG, request.toString());

        Call call = mHttpClient.newCall(request);
        call.enqueue(new Callback() {

            /**
             * Called when the request could not be executed.
             */
            @Override
            public void onFailure(Request request, final IOException e) {

                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(null, e);
                        }
                    });
                }
            }

            /**
             * Called when the HTTP response was returned by the remote server. The response code
             * may still be an unsuccessful one like 404 or 500.
             */
            @Override
            public void onResponse(final Response response) throws IOException {

                // Called for any status code, so the listener has to check the response itself.
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(response);
                        }
                    });
                }
            }
        });
    }

    /**
     * Guards send and upload so that neither runs before the client, handler and base URL exist.
     */
    private void checkInitialized() {

        if(!mIsInitialized)
            throw new IllegalStateException("Call BendClient::initialize() before use!");
    }

}
