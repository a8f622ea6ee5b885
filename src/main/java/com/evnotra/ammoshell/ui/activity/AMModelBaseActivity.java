/*
 * Base for activities driven by an AMScreen model. readInputs takes the template and DB screen
 * models from the input parameters and makes the DB model the active mScreenModel. setupViews,
 * setupNavBar and onCreateOptionsMenu then build the header, footer, action bar and menu from that
 * model. Each visible period between onResume and onPause is timed, and the whole seconds go to
 * analyticSendViewed when the screen content has analytics. The header and footer come from hooks
 * that return null here, so nothing is added unless a subclass overrides them.
 */
package com.evnotra.ammoshell.ui.activity;

import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMScreen;

// This activity designed for gather all methods and other places to store common operations/actions
// for Activities what will operate with AMModels (AMActionItem's, AMnavBars, etc.)

public abstract class AMModelBaseActivity extends AMBaseActivity implements IAMScreenAnalytics {
    /**
     * Start of the current visible period; onPause measures the time shown from it.
     */
    private long mResumeActivityTimeMillis;
    protected LinearLayout mRootLayout;
    protected AMScreen mScreenModel;
    protected AMScreen mScreenModelTemplate;
    protected AMScreen mScreenModelDB;


    @Override
    protected void onResume() {
        super.onResume();
        //Analytics
        mResumeActivityTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Analytics
        if (mScreenModel != null && mScreenModel.content != null && mScreenModel.content.size() >= 1) {
            if (mScreenModel.getScreenContent().analytics != null) {
                long deltaTime = System.currentTimeMillis() - mResumeActivityTimeMillis;
                // Whole seconds, truncated: 2999 ms becomes 2.
                int seconds = (int) (deltaTime / 1000);
                analyticSendViewed(mScreenModel, seconds);
            }
        }
    }

    public String screenId() {
        // Empty string when no model has been read.
        return mScreenModel != null ? mScreenModel._id : "";
    }

    protected void findViews() {
        super.findViews();
        mRootLayout = (LinearLayout) findViewById(R.id.activity_model_root);
    }

    protected void readInputs() {
        super.readInputs();
        if (mInputParameters != null) {
            mScreenModelTemplate = (AMScreen) mInputParameters.get("screen_model");
            mScreenModelDB = (AMScreen) mInputParameters.get("screen_model_db");
            // The template is stored, but every other method here reads the DB model through
            // mScreenModel.
            mScreenModel = mScreenModelDB;
        }
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        //Apply NavBar customization.
        if (getSupportActionBar() != null) {
            if (mScreenModel != null && mScreenModel.navbar != null) {
                applyNavBarModel(mScreenModel.navbar);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mScreenModel != null && mScreenModel.navbar != null) {
            buildRightMenuItems(menu, mScreenModel.navbar.rightItems, mScreenModel.navbar.leftItems);
        }
        return true;
    }

    @Override
    protected void fireBarItemAction(AMActionItem actionItem) {
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setupHeader();
        setupFooter();
    }


    protected void onRefresh() {

    }

    protected void setupHeader() {
        if (mScreenModel != null) {
            if (mScreenModel.getHeader() != null) {
                View headerView = getHeaderView();
                if (headerView != null) {
                    // Inserted at index 0 so the header sits above the rest of the root layout.
                    mRootLayout.addView(headerView, 0);
                }
            }
        }
    }

    protected void setupFooter() {
        if (mScreenModel != null) {
            // Only tried when a screen model exists; whether a footer is added depends on the
            // subclass override.
            View footer = getMockProgressFooterView();
            if (footer != null) {
                // index -1 appends the footer at the end
                mRootLayout.addView(footer, -1);
            }
        }
    }

    protected View getHeaderView() {
        return null;
    }

    protected View getMockProgressFooterView() {
        return null;
    }

}
