// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): the common type of the kits
// handed to Fabric.with (Crashlytics, TwitterCore, TweetUi).
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called once by Fabric.with with the application context; a kit overrides it to start up.
     */
    protected void onInitialize(Context context) {
    }
}
