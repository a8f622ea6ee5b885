/*
 * Adds an app-rating prompt to the drawer screen. After the drawer is set up, it fetches the
 * rating configuration asynchronously. On success, it sets up `AppRate` with the configured launch
 * count, a custom message view and a button listener, then shows the dialog if the library's
 * conditions are met. On failure, nothing is configured.
 */
package com.evnotra.aao.ui.main.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.evnotra.aao.BuildConfig;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestConfigurationEndpoint;
import com.evnotra.ammoshell.utils.ShareHelper;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

/**
 * Drawer navigation activity that also sets up the app rating prompt
 */
public class MainNavigationActivity extends DrawerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeAndroidRate();
    }

    protected void initializeAndroidRate(){
        ChestConfigurationEndpoint.RatingConfigValueListener ratingCallbackListener =
                new ChestConfigurationEndpoint.RatingConfigValueListener() {
                    @Override
                    public void onSuccess( ChestConfigurationEndpoint.RatingConfig config ) {
                        configureRatingPrompt( config );
                    }

                    @Override
                    public void onFailure( Throwable throwable ) {
                    }
                };
        ChestConfigurationEndpoint.getInstance( this ).fetchRatingPromptConfig(
                ratingCallbackListener);
    }

    private void configureRatingPrompt(
            ChestConfigurationEndpoint.RatingConfig config ){
        final MainNavigationActivity context = this;
        OnClickButtonListener clickButtonListener = new OnClickButtonListener() {
            @Override
            public void onClickButton( int i ) {
                Log.d( MainNavigationActivity.class.getName(), Integer.toString( i ) );
                // Only the negative button does something here: it starts a feedback message
                // carrying the app's version name and code, and any exception is logged and
                // swallowed.
                if( i == DialogInterface.BUTTON_NEGATIVE ){
                    try{
                        new ShareHelper().sendFeedback( context, "",
                                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE );
                    } catch( Exception e ){
                        Log.w( "AMFeedContainrLayoutAdp", null, e );
                    }
                }
            }
        };

        // Install days of 0 leave the launch count from the config and the remind interval of 30
        // as the only gates on the prompt; `monitor` records this launch for those checks.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(config.getNumberOfAppSessions())
                .setRemindInterval(30)
                .setShowLaterButton(true)
                .setTextLater("Later")
                .setTextNever("No")
                .setTextRateNow("Yes, Rate Now")
                .setView(inflateRatingPromptMessageView())
                .setOnClickButtonListener(clickButtonListener)
                .monitor();

        // The dialog appears only when the monitored conditions are satisfied.
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private View inflateRatingPromptMessageView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null root inflates the view without parent layout params, because the rating dialog
        // hosts it.
        return inflater.inflate(R.layout.view_rating_prompt_message, null);
    }
}
