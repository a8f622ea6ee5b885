/*
 * Wraps one named backend collection and turns queries, group reductions and counts into requests
 * sent through the shared BendClient singleton. query builds a GET path whose ':apiKey'
 * placeholder BendClient fills in. It then parses the JSON reply into plain BendObjects or into
 * the class given at construction. count is built on group, which posts a reduce job and never
 * uses the cache. Results reach the caller through listener callbacks, which BendClient posts
 * through its handler.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendHttpUtils;
import com.melronex.bend.utils.BendJsonUtils;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class BendBaseCollection {

    /**
     * Class that query results are parsed into; null means plain BendObject instances.
     */
    protected Class mClass;
    /**
     * Substituted into every request path as is, without URL encoding.
     */
    protected String mCollectionName;
    private final String TAG = BendBaseCollection.class.getSimpleName();

    public BendBaseCollection(String collectionName) {
        this.mCollectionName = collectionName;
    }
    public BendBaseCollection(@NonNull String collectionName, @Nullable Class classObject){
        this(collectionName);
        this.mClass = classObject;
    }

    /**
     * With CacheThenNetwork the listener can be called twice for one query: first with cached
     * objects and a null response, then with the network result.
     */
    public void query(@Nullable BendQuery query,
                      @Nullable String[] resolves,
                      BendLruCache.CachePolicy cachePolicy,
                      @Nullable final BendObjectsListener listener) {

        String path = "/appdata/:apiKey/:collectionName/".replace(":collectionName", mCollectionName);
        boolean isQuerySet = false;
        if (query != null) {
            isQuerySet = true;
            path += "?" + query.toQueryString();
        }
        // Resolves are joined with '&' after a query string and otherwise start it with '?',
        // giving for example '/appdata/:apiKey/books/?<query>&<resolves>'.
        if (resolves != null && resolves.length > 0) {
            String resolvesStr = BendHttpUtils.resolvesToString(resolves);
            path +=  ((isQuerySet) ? "&" : "?") + resolvesStr;
        }

        // No params are passed, so the whole built path, query and resolves included, ends up in
        // BendClient's cache key.
        BendClient.getInstance().send("GET", path, null, cachePolicy, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String content, boolean isCached) {
                ArrayList<BendObject> objects = new ArrayList<>();
                // A non-200 network reply still reaches onSuccess, with an empty list; the caller
                // can tell it apart only by the response code.
                if (isCached || (response != null && response.code() == 200)) {
                    if(mClass == null)
                        objects.addAll(BendJsonUtils.bendObjectsFromJson(content));
                    else
                        objects.addAll(BendJsonUtils.customBendObjectsFromJson(content, mClass));
                }
                if (listener != null) {
                    listener.onSuccess(response, objects, isCached);
                }
            }
            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable e) {
                if (listener != null) {
                    listener.onFailure(response, e);
                }
            }
        });
    }

    public void group(@Nullable BendQuery query, @NonNull BendReduceFunction function, @Nullable List<String> key,
                      @Nullable final BendJsonListener listener) {
        String path = "/appdata/:apiKey/:collectionName/_group/".replace(":collectionName", mCollectionName);
        HashMap<String, Object> params = new HashMap<>();
        if (key != null) {
            params.put("key", key);
        }
        // Both the initial value and the reduce function are serialized by the function object
        // against the same key list, which may be null.
        params.put("initial",function.jsonStringRepresentationForInitialValue(key));
        params.put("reduce",function.jsonStringRepresentationForFunction(key));
        if (query != null) {
            params.put("condition", query.toQuery());
        }
        // Always NetworkOnly, so grouped results are never read from or written to the cache.
        BendClient.getInstance().send("POST", path, params, BendLruCache.CachePolicy.NetworkOnly, listener);
    }

    public void count(@Nullable BendQuery query, @Nullable List<String> keys, @Nullable final BendNumberListener listener) {
        group(query, BendReduceFunction.Count(), keys, new BendJsonListener() {
            @Override
            public void onSuccess(@Nullable Response response, @Nullable String content, boolean fromCache) {
                // Stays 0 when the reply is not 200, has no rows, or its first row's 'count' is
                // not a Number; the ClassCastException in that last case is caught and printed.
                Number c = 0;
                if (response != null && response.code() == 200) {
                    ArrayList<HashMap<String, Object>> maps = BendJsonUtils.mapsFromJson(content);
                    if (maps.size() > 0) {
                        try {
                            c = (Number)maps.get(0).get("count");
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                if (listener != null) {
                    listener.onSuccess(response, c, fromCache);
                }
            }
            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable e) {
                if (listener != null) {
                    listener.onFailure(response, e);
                }
            }
        });
    }

}
