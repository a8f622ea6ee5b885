/*
 * Base activity for the app's screens: it refuses restores from saved state, takes the status bar
 * color and action bar setup from the shared app model, and turns the model's nav bar items into
 * options-menu buttons. Subclasses call readIntent before readInputs, because readInputs looks up
 * parameters in AMScreenFactory by the screen type that readIntent stores. onSaveInstanceState
 * marks every saved bundle, and onCreate then finishes and restarts the launcher when it gets one.
 * Menu item ids are indexes into mRightBarItems, so onOptionsItemSelected can open the item's
 * screen or pass its first action to the subclass's fireBarItemAction.
 */
package com.evnotra.ammoshell.ui.activity;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMNavBar;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AMBaseActivity extends AppCompatActivity {

    public final static String INTENT_EXTRA_START_SCREEN = "start_screen";
    public static final String INTENT_EXTRA_HOME_ACTIVITY = "home_activity";
    /**
     * Used as both the group id and the order of every added bar item, so all items share order 0
     * and keep their insertion order.
     */
    final protected int START_MENU_ID = 0;
    protected String mScreenType;
    protected Map<String, Object> mInputParameters;
    protected Map<String, Object> mInputQueryParameters;
    protected Map<String, Object> mInputCustomParameters;
    protected Menu mMenu;
    /**
     * Makes sure the launcher restart in restoreToLauncherActivity runs at most once per instance.
     */
    protected boolean mShouldStartLauncherActivity = true;
    /**
     * Maps menu item id to its bar item; setSelectedMenuItem reads it to swap icons.
     */
    protected HashMap<Integer, AMBarItem> mBarItemsMap = new HashMap<>();
    /**
     * Indexed by the same ids as the menu items, which lets onOptionsItemSelected resolve a tap by
     * position.
     */
    protected ArrayList<AMBarItem> mRightBarItems = new ArrayList<>();
    /**
     * Number of bar items added to the menu, which is also the next free id; ids below it belong
     * to bar items.
     */
    protected int mRightMenuIds = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle written by onSaveInstanceState carries the "saved" flag, so a recreated
        // activity is dropped and the app restarts from the launcher instead of rebuilding this
        // screen.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        // Set Status Bar Color from the app model
        if (AMApplication.getInstance().appModel != null && AMApplication.getInstance().appModel.statusBarColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AMJSONTypesConvertor.getColor(AMApplication.getInstance().appModel.statusBarColor));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected boolean canRestoreActivity(Bundle savedInstanceState) {
        // True for a fresh start (null bundle) or a bundle without the flag; since
        // onSaveInstanceState always sets it, any bundle this class saved gives false.
        return savedInstanceState == null || !savedInstanceState.getBoolean("saved");
    }

    protected void restoreToLauncherActivity() {
        if (mShouldStartLauncherActivity) {
            finish();
            mShouldStartLauncherActivity = false;
            AMApplication.getInstance().startLauncherActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marker read by canRestoreActivity on the next onCreate.
        outState.putBoolean("saved", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty hook; subclasses look up their views here.
     */
    protected void findViews() {
    }

    /**
     * Empty hook for subclasses, run after findViews.
     */
    protected void setupViews() {
    }

    protected void setupNavBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Apply navbar data from the app model
        if (AMApplication.getInstance().appModel != null && AMApplication.getInstance().appModel.navbar != null) {
            applyNavBarModel(AMApplication.getInstance().appModel.navbar);
        }
    }

    /**
     * When several left items are images with icons, each one is set in turn, so the last one
     * wins. Text-only left items are not handled here; buildRightMenuItems adds them as menu
     * buttons.
     */
    protected void applyNavBarModel(AMNavBar navBar) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        // Use left image items as app icon
        if (navBar.leftItems != null) {
            for (AMBarItem leftItem : navBar.leftItems) {
                if (leftItem.asImage && leftItem.icon != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setIcon(AMURLUtils.getImage(this, leftItem.icon));
                }
            }
        }
        // Set navbar title
        if (navBar.title != null) {
            actionBar.setTitle(navBar.title);
        }
        // Set navbar background color
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navBarColor)));
    }

    /**
     * Does nothing when no screen type was read. If the factory has no parameters for the type,
     * the activity finishes; if a key is absent, the matching map stays null.
     */
    protected void readInputs() {
        if (mScreenType != null) {
            mInputParameters = AMScreenFactory.getInstance().getParameters(mScreenType);
            if (mInputParameters != null) {
                mInputQueryParameters = (Map<String, Object>) mInputParameters.get("query_params");
                mInputCustomParameters = (Map<String, Object>) mInputParameters.get("custom_params");
            } else {
                finish();
            }
        }
    }

    protected void readIntent() {
        if (getIntent().hasExtra("screen_type"))
            mScreenType = getIntent().getStringExtra("screen_type");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setSelectedMenuItem can change item icons later.
        mMenu = menu;
        if (AMApplication.getInstance().appModel != null && AMApplication.getInstance().appModel.navbar != null) {
            AMNavBar navBar = AMApplication.getInstance().appModel.navbar;
            buildRightMenuItems(menu, navBar.rightItems, navBar.leftItems);
        }
        // Returns true so the menu is shown even when the app model has no nav bar.
        return true;
    }

    /**
     * Hook for subclasses; its result is passed to openScreenUrl when a bar item opens a screen.
     */
    protected Map<String, Object> getCustomParameters(String screenType) {
        return null;
    }

    protected void buildRightMenuItems(Menu menu, AMBarItem[] rightItems, AMBarItem[] leftItems) {
        // Reset so that rebuilding the menu does not leave stale ids or duplicate entries.
        mRightMenuIds = 0;
        mBarItemsMap.clear();
        mRightBarItems.clear();
        ArrayList<AMBarItem> barItems = new ArrayList<>();
        if (rightItems != null) {
            for (int i = 0; i < rightItems.length; i++) {
                // Skips null entries and items whose __disabled string is "true".
                if (rightItems[i] != null && (rightItems[i].__disabled == null || !rightItems[i].__disabled.equals("true"))) {
                    barItems.add(rightItems[i]);
                }
            }
        }
        if (leftItems != null) {
            for (AMBarItem item : leftItems) {
                // Image left items are skipped because applyNavBarModel uses them as the app icon.
                if (!item.asImage)
                    barItems.add(item);
            }
        }
        // Buttons are placed from right to left
        Collections.reverse(barItems);

        for (AMBarItem barItem : barItems) {
            mRightBarItems.add(barItem);
            mBarItemsMap.put(mRightMenuIds, barItem);

            MenuItem menuItem = menu.add(START_MENU_ID, mRightMenuIds, START_MENU_ID, null);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (barItem.title != null)
                menuItem.setTitle(barItem.title);
            // Icon choice: the item's own icon first, then the built-in share icon for
            // "share-button" items, otherwise title only.
            if (barItem.icon != null) {
                menuItem.setIcon(AMURLUtils.getImage(this, barItem.icon));
            } else if (TextUtils.equals("share-button", barItem.type)) {
                menuItem.setIcon(R.drawable.ic_share_white);
            }
            mRightMenuIds++;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids below the bar item count index straight into mRightBarItems; anything else is the
        // home button (back) or falls through to the superclass.
        if (item.getItemId() < mRightMenuIds) {
            onBarItemSelected(mRightBarItems.get(item.getItemId()));
        } else {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                onBackPressed();
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    protected void onBarItemSelected(AMBarItem item) {
        // A target screen takes precedence over actions, and only the first action is fired.
        if (item.screen != null) {
            AMScreenFactory.getInstance().openScreenUrl(this, item.screen, getCustomParameters(item.screen));
        } else if (item.actions != null && item.actions.length > 0) {
            fireBarItemAction(item.actions[0]);
        }
    }

    protected void setSelectedMenuItem(int menuIndex, boolean selected) {
        if (mMenu == null)
            return;
        AMBarItem item = mBarItemsMap.get(menuIndex);
        if (item != null) {
            // menuIndex is used both as the item id and as the position in mMenu; these match when
            // the bar items are the menu's first entries in id order.
            mMenu.getItem(menuIndex).setIcon(AMURLUtils.getImage(this, selected ? item.selectedIcon : item.icon));
        }
    }

    /**
     * Subclasses decide what a bar item's action does.
     */
    abstract protected void fireBarItemAction(AMActionItem actionItem);

}
