package com.evnotra.ammoshell;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Tells when the application goes to the background and comes back to the foreground, from the
 * activity callbacks and the memory-trim callback. Register one instance for both
 * (registerActivityLifecycleCallbacks and registerComponentCallbacks); isForeground answers
 * whether the app's UI is in front, and subclasses get onWentToBackground / onBecameForeground
 * on each change (AMApplication turns them into its applicationWentToBackground /
 * applicationBecomeForeground).
 *
 * The app counts as in the foreground from the start. It goes to the background when the system
 * reports that its whole UI is hidden (onTrimMemory with TRIM_MEMORY_UI_HIDDEN), or when an
 * activity that is not changing configuration completes the pause, save-instance-state, stop
 * sequence (the order of older platforms;
 * since API 28 the state is saved after stop, so only the trim signal is seen there). It comes
 * back with the next activity resume.
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private final static String TAG = ApplicationLifecycleHandler.class.getSimpleName();

    private boolean mForeground = true;

    // Small state machine. Background fires on stop only after pause and save-instance-state.
    // Any callback out of sequence resets all flags.
    private boolean mPaused, mStopped, mStarted, mSaveInstanceState;

    public boolean isForeground() {
        return mForeground;
    }

    /**
     * Called once each time the app goes to the background. Empty by default.
     */
    protected void onWentToBackground() {
    }

    /**
     * Called once each time the app comes back to the foreground (not at the first start).
     * Empty by default.
     */
    protected void onBecameForeground() {
    }

    private void wentToBackground() {
        if (mForeground) {
            mForeground = false;
            Log.i(TAG, "Activity Lifecycle: application went to background event will be fired");
            onWentToBackground();
        }
    }

    private void clearStates() {
        mStopped = false;
        mStarted = false;
        mPaused = false;
        mSaveInstanceState = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // mStopped is kept after firing background, so a following start and resume can
        // complete the sequence.
        if (mPaused && mSaveInstanceState && !activity.isChangingConfigurations()) {
            mStopped = true;
            wentToBackground();
        } else {
            clearStates();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mPaused && mSaveInstanceState && mStopped) {
            mStarted = true;
        } else {
            clearStates();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (mPaused) {
            mSaveInstanceState = true;
        } else {
            clearStates();
        }
    }

    /**
     * Subclasses that override this and call super after their own check see the state from
     * before this resume: isForeground() is still false on a return from the background.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!mForeground) {
            mForeground = true;
            Log.i(TAG, "Activity Lifecycle: application becomes foreground event will be fired");
            onBecameForeground();
        }
        // Flags are cleared after every resume, fired or not, so each sequence starts fresh.
        clearStates();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        clearStates();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating or destroying any activity breaks a pending sequence.
        clearStates();
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN: every activity of the app has left the screen.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            wentToBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
