package com.evnotra.aao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evnotra.aao.profile.ProfileFragment;
import com.evnotra.aao.resources.ResourcesFragment;
import com.evnotra.aao.seek.SeekFragment;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.main.activity.MainNavigationActivity;
import com.evnotra.aao.ui.main.view.HomeFragment;
import com.evnotra.ammoshell.db.AMDatabaseTool;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import bendserver.BendServer;

/**
 * From the launcher: the splash prepares the database and signs in anonymously, and the main
 * screen's drawer switches between its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithDrawerOfFourTabs() throws Exception {
        ShadowLog.stream = System.out;
        // The server has to be up before launch, because the splash signs in while the app starts.
        AppRunner.startServer();
        AppRunner.bootDevice();
        Activity main = AppRunner.launch(null);
        assertTrue(main instanceof MainNavigationActivity);

        // The database was copied from the assets and is at its current version.
        SQLiteDatabase db = AMDatabaseTool.createDatabaseHelperFromAsset(main, "documents:///app_data/data_src/db/config.db").getReadableDatabase();
        // 8 is the schema version this test expects the copied database to report.
        assertEquals(8, db.getVersion());
        assertTrue(AMDatabaseTool.countQuery(db, "select count(*) from qaQuestion") > 0);

        // The first start signs in anonymously, as a user the server now knows.
        AppRunner.waitFor(() -> ChestSharedPreferencesStorage.getInstance().getLoginToken() != null);
        assertTrue(ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
        String username = ChestSharedPreferencesStorage.getInstance().getLoginUsername();
        // Passes once some server user has the stored username and anonymous set to true.
        AppRunner.waitFor(() -> anonymousUser(username));

        ListView drawer = main.findViewById(R.id.navigation_list);
        DrawerLayout layout = main.findViewById(R.id.drawer);
        assertEquals(5, drawer.getAdapter().getCount()); // header and four tabs
        Class<?>[] tabs = {HomeFragment.class, SeekFragment.class, ResourcesFragment.class, ProfileFragment.class};
        // Position 0 is the header, so position pos expects tabs[pos - 1]; for example pos 2
        // expects SeekFragment.
        for (int pos = 4; pos >= 1; pos--) {
            layout.openDrawer(drawer);
            // The real row view is passed, as a tap on the open drawer would pass it.
            drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
            AppRunner.idle();
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(tabs[pos - 1].isInstance(shown));
            // Tabs load their lists in the background.
            AppRunner.waitFor(() -> texts(shown.getView()) > 2);
            AppRunner.shot(main, "start_tab" + pos);
        }
    }

    private static boolean anonymousUser(String username) {
        // Scans every user document on the server; a match needs both the username and anonymous
        // equal to Boolean.TRUE.
        for (Map<String, Object> user : BendServer.documents("user"))
            if (username.equals(user.get("username")) && Boolean.TRUE.equals(user.get("anonymous")))
                return true;
        return false;
    }

    /** Visible, non-empty text views under the view. */
    private static int texts(View view) {
        // Counts 1 for a shown TextView with non-empty text, then adds the counts from every
        // child; the caller waits for more than 2.
        int n = view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0 ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                n += texts(((ViewGroup) view).getChildAt(i));
        return n;
    }
}
