// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit, not served). Twitter itself
// can't be reached here: its API client reads timelines from the local Bend stand-in server, at
// the address of the app's string resource bend_base_url.
package com.twitter.sdk.android.core;

import android.content.Context;

import io.fabric.sdk.android.Kit;

/**
 * The Twitter kit. Fabric.with starts it; after that getInstance returns it.
 */
public class TwitterCore extends Kit {

    private static volatile TwitterCore sInstance;

    private final TwitterAuthConfig authConfig;
    private Context context;
    private TwitterApiClient apiClient;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /**
     * @throws IllegalStateException when no TwitterCore has been started with Fabric.with
     */
    public static TwitterCore getInstance() {
        TwitterCore instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return instance;
    }

    @Override
    protected void onInitialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sInstance = this;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    /**
     * The client for the server at bend_base_url, made on first use.
     */
    public synchronized TwitterApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new TwitterApiClient(baseUrl());
        }
        return apiClient;
    }

    private String baseUrl() {
        if (context == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        int id = context.getResources().getIdentifier("bend_base_url", "string", context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("The app has no string resource bend_base_url");
        }
        return context.getString(id);
    }
}
