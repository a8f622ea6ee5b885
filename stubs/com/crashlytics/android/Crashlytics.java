// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served): instead of
// reporting to the crash service, logged exceptions go to the device log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics sInstance;

    private final CrashlyticsCore mCore;

    private Crashlytics(CrashlyticsCore core) {
        mCore = core;
    }

    @Override
    protected void onInitialize(Context context) {
        sInstance = this;
    }

    /**
     * Logs a caught exception when a Crashlytics kit runs and is not disabled.
     */
    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = sInstance;
        if (crashlytics == null) {
            Log.w(TAG, "Crashlytics is not started; exception not logged");
        } else if (!crashlytics.mCore.isDisabled()) {
            Log.e(TAG, "Logged exception", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
