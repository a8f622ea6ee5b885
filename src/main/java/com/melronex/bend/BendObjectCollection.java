/*
 * Sends the REST calls for one named data collection: load and delete by id, save by
 * create-or-update, and reload of an object already held. Each method builds a route from a
 * template, adds an optional query string from the options array, and hands the method, route and
 * cache policy to the shared BendClient instance. Each BendJsonListener turns a network reply with
 * an unexpected status into a failure with a null error, parses the body into a BendObject where
 * needed, and forwards to the caller's listener, which may be null. Reload and save merge the
 * server's fields into the caller's own object.
 */
package com.melronex.bend;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendHttpUtils;
import com.melronex.bend.utils.BendJsonUtils;
import com.squareup.okhttp.Response;

/**
 * This handles Data collection CRUD operations.
 */
public class BendObjectCollection extends BendBaseCollection {

    private final String TAG = BendObjectCollection.class.getSimpleName();

    public BendObjectCollection(@NonNull String collectionName) {
        super(collectionName);
    }

    public BendObjectCollection(@NonNull String collectionName, @Nullable Class type) {
        super(collectionName, type);
    }

    /**
     * Asynchronously load an object from the collection by id.
     *
     * @param id       Identifier for the Bend Object
     * @param options  Options to send with the load request
     * @param callback Listener to process the response of the object request.
     */
    public void load(@NonNull String id, @Nullable String[] options, final BendLruCache.CachePolicy cachePolicy, @Nullable final BendObjectListener callback) {
        // Only the id is URL-encoded here; mCollectionName goes in as stored and ":apiKey" is
        // passed on unchanged. Example: collection "books" with id "42" gives
        // "/appdata/:apiKey/books/42/".
        String resourceRoute = "/appdata/:apiKey/:collectionName/:id/".replace(":collectionName", mCollectionName).replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        // A null or empty options array adds no query string; otherwise the resolved string
        // follows a "?", as in "/appdata/:apiKey/books/42/?<q>".
        if (options != null && options.length > 0) {
            String q = BendHttpUtils.resolvesToString(options);
            resourceRoute = String.format("%s?%s", resourceRoute, q);
        }
        BendClient.getInstance().send("GET", resourceRoute, null, cachePolicy, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                // The status check applies only to network replies, so a cached body is parsed
                // even when response is null. A live reply other than 200, or no reply at all,
                // becomes onFailure with a null error.
                if (!fromCache && (response == null || response.code() != 200)) {
                    if (callback != null) {
                        callback.onFailure(response, null);
                    }
                    return;
                }

                BendObject bendObject = BendJsonUtils.bendObjectFromJson(body);

                if (callback != null) {
                    callback.onSuccess(response, bendObject, fromCache);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (callback != null) {
                    callback.onFailure(response, error);
                }
            }
        });
    }

    /**
     * Reload the information on a loaded object.
     *
     * @param object   BendObject to be updated.
     * @param options  Options to send with the reload request
     * @param callback Listener to process the response.
     */
    public void reload(@NonNull final BendObject object, @Nullable String[] options, @Nullable final BendObjectListener callback) {
        // Delegates to load with NetworkOnly so the refresh never comes from cache. The "_id"
        // entry must be a String, or the cast throws ClassCastException before any request is
        // sent.
        load((String) object.get("_id"), options, BendLruCache.CachePolicy.NetworkOnly, new BendObjectListener() {
            @Override
            public void onSuccess(@Nullable Response response, BendObject body, boolean fromCache) {
                if (!fromCache && (response == null || response.code() != 200)) {
                    if (callback != null) {
                        callback.onFailure(response, null);
                    }
                    return;
                }

                // Copies the fresh fields onto the caller's own instance, which is then passed
                // back, so other references to that object see the update.
                object.putAll(body);

                if (callback != null) {
                    callback.onSuccess(response, object, fromCache);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (callback != null) {
                    callback.onFailure(response, error);
                }
            }
        });
    }

    public void delete(@NonNull String id, @Nullable String[] options, @Nullable final BendListener callback) {
        String resourceRoute = "/appdata/:apiKey/:collectionName/:id/".replace(":collectionName", mCollectionName).replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        if (options != null && options.length > 0) {
            String q = BendHttpUtils.resolvesToString(options);
            resourceRoute = String.format("%s?%s", resourceRoute, q);
        }
        // Deletes always go to the network. Only 204 counts as success, and the body is never
        // read.
        BendClient.getInstance().send("DELETE", resourceRoute, null, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                if (!fromCache && (response == null || response.code() != 204)) {
                    if (callback != null) {
                        callback.onFailure(response, null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (callback != null) {
                    callback.onFailure(response, error);
                }
            }
        });
    }

    /**
     * Create or modify an object in the collection
     *
     * @param object   BendObject that will create or modify in the collection.
     * @param options  Options to send with the save request
     * @param callback Listener to process the response.
     */
    public void save(@NonNull final BendObject object, @Nullable String[] options, @Nullable final BendListener callback) {

        String id = object.getId();
        // TextUtils.isEmpty treats null and "" alike. An object with no id is created with POST to
        // the collection route, and one with id "42" is updated with PUT to ".../42/".
        boolean create = TextUtils.isEmpty(id);
        String resourceRoute = create ? "/appdata/:apiKey/:collectionName/" : "/appdata/:apiKey/:collectionName/:id/";

        // In this method the collection name is URL-encoded as well as the id.
        resourceRoute = resourceRoute.replace(":collectionName", BendHttpUtils.urlEncodeUTF8(mCollectionName));

        if (!create) {
            resourceRoute = resourceRoute.replace(":id", BendHttpUtils.urlEncodeUTF8(id));
        }

        if (options != null && options.length > 0) {
            String q = BendHttpUtils.resolvesToString(options);
            resourceRoute = String.format("%s?%s", resourceRoute, q);
        }

        String method = create ? "POST" : "PUT";
        BendClient.getInstance().send(method, resourceRoute, object, BendLruCache.CachePolicy.NetworkOnly, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, String body, boolean fromCache) {
                // Both 200 and 201 count as success, covering both an update reply and a creation
                // reply.
                if (!fromCache && (response == null || (response.code() != 200 && response.code() != 201))) {
                    if (callback != null) {
                        callback.onFailure(response, null);
                    }
                    return;
                }

                // Merging the server's copy into the caller's object gives a newly created object
                // its server-assigned fields, such as its id. The callback itself receives only
                // the response.
                BendObject updatedObj = BendJsonUtils.bendObjectFromJson(body);
                object.putAll(updatedObj);

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable error) {
                if (callback != null) {
                    callback.onFailure(response, error);
                }
            }
        });

    }

}
