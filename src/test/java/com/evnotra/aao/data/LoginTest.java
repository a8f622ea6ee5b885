/*
 * Drives the app's sign-in flows under Robolectric against the BendServer test server: the first
 * launch's anonymous sign-in, a named sign-in through AAOLoginManager followed by sign-out, and a
 * refused password typed into ChestLoginActivity. Each test starts the server, launches the app
 * and then waits until ChestSharedPreferencesStorage holds a user object id, because every later
 * step depends on that first sign-in. Each test then checks the login state stored on the device
 * against the documents the server collected. The byId helper finds a server document by its _id.
 */
package com.evnotra.aao.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evnotra.aao.AAOLoginManager;
import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.ChestLoginActivity;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.melronex.bend.BendUser;
import com.squareup.okhttp.Response;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import bendserver.BendServer;

/** Sign-in against the Bend stand-in: anonymous at first start, named, sign-out, wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before each test, so every test begins on a device freshly prepared by
     * AppRunner.bootDevice, with Robolectric's log output sent to standard output.
     */
    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        AppRunner.bootDevice();
    }

    @Test
    public void firstStartSignsInAnonymouslyAndRecordsInstallationAndAnalytics() {
        // The server is started before the launch, and the wait below polls until the launched app
        // has stored a user object id; nothing after it can run without that id.
        AppRunner.startServer();
        AppRunner.launch(null);
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        AppRunner.waitFor(() -> storage.getLoginUserObjectId() != null);

        String uid = storage.getLoginUserObjectId();
        // byId returns null when no user document carries this id, and the assertNotNull below
        // turns that into a failure with its message.
        Map<String, Object> user = byId(BendServer.documents("user"), uid);
        assertNotNull("the anonymous user is on the server", user);
        assertEquals(Boolean.TRUE, user.get("anonymous"));
        // The device's stored flag and token must agree with the server's record of an anonymous
        // user.
        assertTrue(storage.getLoginUserAnonymous());
        assertNotNull(storage.getLoginToken());

        // the push installation record names the user; the analytic events reach save-analytics
        AppRunner.waitFor(() -> BendServer.documents("installation").stream().anyMatch(i ->
                i.get("user") instanceof Map && uid.equals(((Map<?, ?>) i.get("user")).get("_id"))));
        // The first installation document is taken; the wait above only proved that some
        // installation names the user, so this assumes the server holds a single installation.
        Map<String, Object> installation = BendServer.documents("installation").get(0);
        // String.valueOf turns a missing systemName into the text null, so a missing field fails
        // the comparison instead of throwing.
        assertEquals("android", String.valueOf(installation.get("systemName")).toLowerCase());
        // the app logs and flushes "Closed App" when it goes to the background
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // TRIM_MEMORY_UI_HIDDEN stands for the app going to the background; this polls the
        // _analytics collection until an event named Closed App arrives.
        AppRunner.waitFor(() -> BendServer.documents("_analytics").stream().anyMatch(e -> "Closed App".equals(e.get("event"))));
        // Ties the first analytics event to the installation record found above through its
        // installationID.
        assertEquals(installation.get("_id"), BendServer.documents("_analytics").get(0).get("installationID"));
    }

    @Test
    public void namedSignInAndSignOut() {
        AppRunner.startServer();
        AppRunner.launch(null);
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        AppRunner.waitFor(() -> storage.getLoginUserObjectId() != null);
        String anonymousId = storage.getLoginUserObjectId();

        // A one-element array lets the anonymous listener write its outcome; it stays null until a
        // callback runs, and that is what the wait below polls for.
        String[] result = new String[1];
        AAOLoginManager manager = new AAOLoginManager(RuntimeEnvironment.getApplication());
        manager.login("dana.whitfield@example.org", "Tympanum-42", new AAOLoginManager.LoginListener() {
            public void onLoginSuccess() { result[0] = "success"; }
            public void onLoginFailed() { result[0] = "failed"; }
            public void onLoginError(Response response, Throwable throwable) { result[0] = "error"; }
        });
        // the manager reports success 500 ms later: let the main looper's clock run
        AppRunner.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return result[0] != null; });
        // Each poll of the wait above advances the main looper's clock by 100 ms, so about five
        // polls cover the 500 ms delay before the listener is called.
        assertEquals("success", result[0]);
        // After a named sign-in the stored id is the account's server id, no longer the anonymous
        // one kept above.
        assertEquals("5f0c2a7e9d3b4c1a2e8f7a01", storage.getLoginUserObjectId());
        assertEquals("dana.whitfield@example.org", storage.getLoginUsername());
        assertFalse(storage.getLoginUserAnonymous());
        // The current BendUser carries profile fields from the server, such as fullName, as well
        // as the id.
        assertEquals("Dana Whitfield", BendUser.getCurrentUser().get("fullName"));

        // sign-out falls back to the device's anonymous user
        manager.logout();
        // Waits for the anonymous flag as well as an id, because a non-null id alone would already
        // hold while the named user is still stored.
        AppRunner.waitFor(() -> storage.getLoginUserObjectId() != null && storage.getLoginUserAnonymous());
        // The id matches the anonymous id from before sign-in, so sign-out returns to the same
        // anonymous user and does not create a new one.
        assertEquals(anonymousId, storage.getLoginUserObjectId());
        assertEquals(anonymousId, BendUser.getCurrentUser().getId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() {
        AppRunner.startServer();
        AppRunner.launch(null);
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        AppRunner.waitFor(() -> storage.getLoginUserObjectId() != null);
        String anonymousId = storage.getLoginUserObjectId();

        Application app = RuntimeEnvironment.getApplication();
        ChestLoginActivity login = AppRunner.open(new Intent(app, ChestLoginActivity.class));
        ((EditText) login.findViewById(R.id.activity_login_username)).setText("dana.whitfield@example.org");
        EditText password = login.findViewById(R.id.activity_login_password);
        password.setText("not-her-password");
        // Fires the keyboard's Done action on the password field, the path a user takes by
        // pressing Done instead of tapping a button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Polls until any dialog has been shown; the refusal is reported in that dialog.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog's message view must show exactly the app's login_filed string.
        assertEquals(app.getString(R.string.login_filed), message.getText().toString());
        // A refused password leaves the anonymous user and its flag in storage unchanged.
        assertEquals(anonymousId, storage.getLoginUserObjectId());
        assertTrue(storage.getLoginUserAnonymous());
    }

    /**
     * Scans the documents in order and returns the first whose _id equals id, or null when none
     * matches; id must not be null because equals is called on it.
     */
    static Map<String, Object> byId(List<Map<String, Object>> docs, String id) {
        for (Map<String, Object> d : docs) {
            if (id.equals(d.get("_id")))
                return d;
        }
        return null;
    }
}
