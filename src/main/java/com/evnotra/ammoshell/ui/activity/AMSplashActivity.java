package com.evnotra.ammoshell.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.util.Observable;
import java.util.Observer;

/**
 * The launcher screen. It loads the app template (AMApplication.loadApplication) in the
 * background, then calls continueInitialization, whose default prepares the database and opens
 * the "default" screen. Subclasses do their own start-up work in continueInitialization and call
 * startDefaultActivity when it is done. A screen url in mStartScreen (from the "start_screen"
 * extra, or set by the subclass after super.onCreate, before the template has loaded) is passed
 * on to the default screen, which opens it over itself.
 */
public class AMSplashActivity extends AppCompatActivity {

    private static final String TAG = AMSplashActivity.class.getSimpleName();

    /**
     * The screen type that startDefaultActivity opens; registered with AMScreenFactory.
     */
    public static final String DEFAULT_SCREEN = "default";

    protected String mStartScreen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am_splash);

        mStartScreen = getIntent().getStringExtra(AMBaseActivity.INTENT_EXTRA_START_SCREEN);

        AMApplication.getInstance().loadApplication(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A splash that was closed or replaced (recreated) meanwhile goes no
                        // further; the new instance does its own start-up.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (AMApplication.getInstance().appModel == null) {
                            Log.e(TAG, "The app template could not be loaded; going on without it");
                        }
                        continueInitialization();
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread once the app template has loaded. The default prepares the
     * database, then opens the default screen.
     */
    protected void continueInitialization() {
        AMApplication.getInstance().prepareDatabase(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDefaultActivity();
                    }
                });
            }
        });
    }

    /**
     * Opens the "default" screen, handing it mStartScreen as the "start_screen" extra when set,
     * and closes the splash. Does nothing when the splash is already closing.
     */
    public void startDefaultActivity() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = AMScreenFactory.getInstance().setupActivityIntent(this, DEFAULT_SCREEN, null);
        if (intent == null) {
            Log.e(TAG, "No activity is registered for the \"" + DEFAULT_SCREEN + "\" screen");
            finish();
            return;
        }
        if (!TextUtils.isEmpty(mStartScreen)) {
            intent.putExtra(AMBaseActivity.INTENT_EXTRA_START_SCREEN, mStartScreen);
        }
        startActivity(intent);
        finish();
    }
}
