package com.evnotra.ammoshell.data;

import android.content.Context;
import android.os.Handler;

import androidx.collection.LruCache;

import com.evnotra.ammoshell.data.pattern.AMDataPattern;
import com.evnotra.ammoshell.utils.AMFileInteractor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboAsyncTask;

public class AMDataProvider {

    final private static String HTTP_DATA_PROVIDER_SCHEMA = "data";
    final private static String HTTP_DATA_PROVIDER_HOST = "http-data-provider";
    private final static String HTTP_DATA_PROVIDER_SCHEMA_HOST = HTTP_DATA_PROVIDER_SCHEMA + "://" + HTTP_DATA_PROVIDER_HOST + "/";

    /**
     * The JVM creates the instance once, when getInstance first loads Holder.
     */
    private static class Holder {
        static final AMDataProvider sInstance = new AMDataProvider();
    }


    public static AMDataProvider getInstance() {
        return Holder.sInstance;
    }

    /**
     * Must run before load, because load passes mContext to the task and posts failures through
     * mMainHandler, which is bound to the main looper.
     */
    public void init(Context context) {
        mContext = context;
        mMainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Static, so every instance shares it. The LruCache's default size counts entries, so the
     * limit is maxMemory/8192 entries: a 256 MB heap allows 32768 cached results.
     */
    private static LruCache<String, Object> mInMemoryCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

    /**
     * Maps a source name to its URL template, and mPatternMap holds the parser for the same name;
     * registering a name again replaces both.
     */
    private HashMap<String, String> mSourcesMap = new HashMap<>();
    private HashMap<String, AMDataPattern> mPatternMap = new HashMap<>();
    private Context mContext;
    private Handler mMainHandler;

    public void registerDataSource(String sourceName, String sourceUrl, AMDataPattern pattern) {
        mSourcesMap.put(sourceName, sourceUrl);
        mPatternMap.put(sourceName, pattern);
    }

    public AMDataProvider() {
    }

    public void load(final String refUrl, final Map<String, String> params, final IAMDataProviderResult resultCallback) {

        new RoboAsyncTask<Object>(mContext) {

            @Override
            public Object call() throws Exception {
                // replace removes every occurrence of the prefix, and a reference without the
                // prefix is used whole as the name.
                String sourceName = refUrl.replace(HTTP_DATA_PROVIDER_SCHEMA_HOST, "");
                String sUrl = mSourcesMap.get(sourceName);
                Object result = null;
                if (sUrl != null) {
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            sUrl = sUrl.replace(entry.getKey(), entry.getValue());
                        }
                    }
                    // The substituted URL is the cache key, so a hit returns the already parsed
                    // object and skips both the request and the pattern.
                    result = mInMemoryCache.get(sUrl);
                    if (result == null) {
                        URL url = new URL(sUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        try {
                            conn.setRequestMethod("GET");

                            int responseCode = conn.getResponseCode();
                            // Read before the branch so the failure Runnable posted later can
                            // capture it.
                            final String message = conn.getResponseMessage();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                result = AMFileInteractor.toString(new BufferedInputStream(conn.getInputStream()), "UTF-8");

                                AMDataPattern pattern = mPatternMap.get(sourceName);
                                if (pattern != null) {
                                    // Without a registered pattern, the raw response string is the
                                    // result.
                                    result = pattern.parse(result.toString());
                                }
                                // A pattern may return null, which is not cached, so the next load
                                // of that URL requests again.
                                if (result != null) {
                                    mInMemoryCache.put(sUrl, result);
                                }
                            } else {
                                // The error body is closed unread.
                                InputStream errorStream = conn.getErrorStream();
                                if (errorStream != null) {
                                    errorStream.close();
                                }
                                if (resultCallback != null) {
                                    mMainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            resultCallback.onFail(new AMDataProviderException(message));
                                        }
                                    });
                                }
                            }
                        } finally {
                            // Runs on every path out of the try, including exceptions thrown by
                            // the request.
                            conn.disconnect();
                        }
                    }
                } else {
                    // For an unknown source name, the failure is posted to the main thread and
                    // call returns null.
                    if (resultCallback != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultCallback.onFail(new AMDataProviderException("url not found in source map"));
                            }
                        });
                    }
                }

                return result;
            }

            // Receives whatever call throws, such as a malformed URL or an I/O error, and hands it
            // to onFail wrapped in AMDataProviderException.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (resultCallback != null) {
                    resultCallback.onFail(new AMDataProviderException(e));
                }
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                if (resultCallback != null) {
                    resultCallback.onSuccess(o);
                }

            }

        }.execute();
    }


    public interface IAMDataProviderResult {
        void onSuccess(Object result);

        void onFail(AMDataProviderException e);
    }

    /**
     * Extends Throwable and is passed to onFail rather than thrown.
     */
    public static class AMDataProviderException extends Throwable {

        public AMDataProviderException(Throwable throwable) {
            super(throwable);
        }

        public AMDataProviderException(String message, Throwable cause) {
            super(message, cause);
        }

        public AMDataProviderException(String message) {
            super(message);
        }
    }
}
