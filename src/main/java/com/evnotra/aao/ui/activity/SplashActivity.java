/*
 * Splash screen that reads a deep link into the start screen and then starts the app. It
 * initializes the synchronizer, tries to log in, and opens the default activity, but only after
 * the database is ready.
 */
package com.evnotra.aao.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.ui.activity.AMSplashActivity;

import java.util.Observable;
import java.util.Observer;

public class SplashActivity extends AMSplashActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // TextUtils.equals accepts a null scheme. For a matching link, the URI with the
        // full-scheme text removed becomes mStartScreen.
        if(data != null && TextUtils.equals(data.getScheme(), getString(R.string.scheme))){
            mStartScreen = data.toString().replace(getString(R.string.full_scheme),"");
        }
    }

    @Override
    protected void continueInitialization() {
        AAOApplication.getInstance().prepareDatabase(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Runs in the database-ready callback, so the synchronizer and login start only
                // once the database exists.
                ChestSynchronizer.getInstance().init(AMApplication.getInstance());
                AAOApplication.getInstance().tryToLogin();
                startDefaultActivity();
            }
        });
    }

    @Override
    public void startDefaultActivity() {
        super.startDefaultActivity();
    }
}
