/*
 * Hosts the shell's AMMOProfileFragment as the "ammo-apps" screen. onCreate runs the base
 * activity's setup steps in order (intent, inputs, nav bar, views). It then checks that the screen
 * factory has a row for SCREEN_TYPE before adding the fragment, and closes the screen otherwise.
 * Viewing time is reported through ChestAnalyticsHelper with the screen content's analytics map.
 */
package com.evnotra.aao.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.ui.fragment.AMMOProfileFragment;

/**
 * The "Apps by" screen ("ammo-apps", AGAFeedListScreen), opened from the profile. Its feed
 * widgets are drawn by the shell's AMMOProfileFragment, which this screen hosts.
 */
public class AGAAMMOActivity extends AMModelBaseActivity {

    public static final String SCREEN_TYPE = "ammo-apps";
    /**
     * The tag lets onCreate find a fragment that the fragment manager already restored, so a
     * second copy is not added on top of it.
     */
    private static final String FRAGMENT_TAG = AMMOProfileFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity cannot be restored from its saved state, the user goes back to the
        // launcher screen and nothing else is set up.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_ammo_apps);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();

        // The fragment reads the screen row itself and cannot do without it.
        if (AMScreenFactory.getInstance().getScreenDbModel(SCREEN_TYPE) == null) {
            finish();
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Only a missing fragment is added; a restored one already sits in the container.
        if (fragment == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.ammo_apps_fragment_container, new AMMOProfileFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int seconds) {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, seconds);
    }
}
