/*
 * Drives sign-in, three-step account creation, password reset and the login screen's help links
 * end to end in Robolectric, against the test server that AppRunner starts. Each test starts from
 * the main screen once a current user and login token exist, and opens the login screen from the
 * profile tab. It then moves between screens by clicking views or invoking action-bar items, and
 * opens each started Intent itself. Screens started for a result do not deliver that result here
 * on their own, so handBack passes each finished child's result to its parent, innermost first.
 * Checks read the views, the latest dialog, the stored login flags and the server's user documents
 * and mails.
 */
package com.evnotra.aao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.activity.AGAResetPasswordActivity;
import com.evnotra.aao.ui.activity.ChestCreateAccActivity;
import com.evnotra.aao.ui.activity.ChestCreateProfessionActivity;
import com.evnotra.aao.ui.activity.ChestCreateUPassActivity;
import com.evnotra.aao.ui.activity.ChestLoginActivity;
import com.melronex.bend.BendUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import bendserver.BendServer;

/** Issue 8: sign in, create an account in three steps, reset a password, from the profile tab's "Sign in". */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private Activity main;

    /**
     * Waits until the app has a current user and a stored login token, so no test opens the login
     * screen while that state is still pending.
     */
    @Before
    public void start() {
        // Sends Robolectric's log output to standard output so the app's logging shows in the test
        // run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppRunner.startServer();
        AppRunner.bootDevice();
        AppRunner.resetAppRate();
        main = AppRunner.launch(null);
        AppRunner.waitClock(() -> BendUser.getCurrentUser() != null && ChestSharedPreferencesStorage.getInstance().getLoginToken() != null);
    }

    @Test
    public void createAccountInThreeStepsThenSignedIn() {
        ChestLoginActivity login = openLogin();
        Intent toCreate = tap(login.findViewById(R.id.create_acc_btn));
        ChestCreateAccActivity names = AppRunner.open(toCreate);
        // With both name fields still empty, Next must come out disabled; action() rebuilds the
        // menu through onCreateOptionsMenu, so it reflects the fields as they are now.
        assertFalse(action(names, "Next").isEnabled());
        type(names, R.id.activity_newuser_firstname, "Ray");
        type(names, R.id.activity_newuser_lastname, "Okafor");
        Intent toUPass = press(names, "Next");

        ChestCreateUPassActivity upass = AppRunner.open(toUPass);
        type(upass, R.id.activity_newuser_username, "ray.okafor@example.org");
        type(upass, R.id.activity_newuser_password, "abc12");
        assertFalse("a 5-letter password is refused", action(upass, "Next").isEnabled());
        type(upass, R.id.activity_newuser_password, "Cochlea_77");
        // This reads the screen's own private menu field by reflection instead of a menu rebuilt
        // by action(), so the checks see the item the screen itself toggles as the fields change:
        // a full password turns Next on, and shortening either field turns it off again.
        assertTrue(item(ReflectionHelpers.getField(upass, "mMenu"), "Next").isEnabled());
        type(upass, R.id.activity_newuser_password, "Coch");
        assertFalse("a shortened password turns Next off", item(ReflectionHelpers.getField(upass, "mMenu"), "Next").isEnabled());
        type(upass, R.id.activity_newuser_password, "Cochlea_77");
        type(upass, R.id.activity_newuser_username, "ray.okafor@");
        assertFalse("a shortened email turns Next off", item(ReflectionHelpers.getField(upass, "mMenu"), "Next").isEnabled());
        type(upass, R.id.activity_newuser_username, "ray.okafor@example.org");
        Intent toProfession = press(upass, "Next");

        ChestCreateProfessionActivity profession = AppRunner.open(toProfession);
        ListView list = profession.findViewById(R.id.professions_list);
        // The professions adapter is set after the screen opens, so the search waits for it first.
        AppRunner.waitClock(() -> list.getAdapter() != null);
        // -1 means "not found"; if the title appeared twice, the last match would win.
        int nurse = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("Registered Nurse".equals(list.getAdapter().getItem(i)))
                nurse = i;
        assertTrue("appConfig's professions listed", nurse >= 0);
        // The click goes to the selectable view inside a row that the adapter builds, not to the
        // ListView row itself.
        list.getAdapter().getView(nurse, null, list).findViewById(R.id.selectable_item_view).performClick();
        // Create finishes the screen rather than starting another, so the overload that returns no
        // Intent is used, while still asserting that Create is enabled.
        press(profession, "Create", true);
        AppRunner.waitClock(profession::isFinishing);

        // Results travel back innermost first: each parent must finish after receiving its child's
        // result, because the next handBack asserts that this parent is finishing.
        handBack(upass, toProfession, profession);
        handBack(names, toUPass, upass);
        handBack(login, toCreate, names);
        AppRunner.waitClock(login::isFinishing);

        // The server-side user document proves the account was stored with the chosen profession,
        // not just shown as signed in.
        Map<String, Object> created = user("ray.okafor@example.org");
        assertNotNull(created);
        assertEquals("Ray", created.get("firstName"));
        assertEquals("Registered Nurse", created.get("professionalCategory"));
        assertEquals("ray.okafor@example.org", BendUser.getCurrentUser().getUsername());
        assertFalse(ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
    }

    @Test
    public void signInMessagesForWrongPasswordAndEmptyFieldThenSignsIn() {
        ChestLoginActivity login = openLogin();
        type(login, R.id.activity_login_username, "dana.whitfield@example.org");
        type(login, R.id.activity_login_password, "");
        // An empty password is refused locally: the message is checked at once, with no wait for
        // the server.
        press(login, "SIGN IN", false);
        assertEquals(login.getString(R.string.username_password_empty_message), dialogMessage());

        type(login, R.id.activity_login_password, "wrong-one");
        press(login, "SIGN IN", false);
        // A wrong password needs the server's reply, so the check waits for the failure dialog.
        AppRunner.waitClock(() -> login.getString(R.string.login_filed).equals(dialogMessage()));
        // A failed sign-in leaves the stored login marked anonymous.
        assertTrue(ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());

        type(login, R.id.activity_login_password, "Tympanum-42");
        press(login, "SIGN IN", false);
        AppRunner.waitClock(login::isFinishing);
        // The caller that started the login screen for a result receives RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("dana.whitfield@example.org", BendUser.getCurrentUser().getUsername());
        assertFalse(ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
    }

    @Test
    public void resetPasswordKnownAndUnknownEmail() {
        ChestLoginActivity login = openLogin();
        // An e-mail typed before tapping "forgot password" is expected to pre-fill the reset
        // screen.
        type(login, R.id.activity_login_username, "nobody@example.org");
        Intent toReset = tap(login.findViewById(R.id.forgot_password_btn));
        AGAResetPasswordActivity reset = AppRunner.open(toReset);
        EditText email = reset.findViewById(R.id.activity_login_username);
        assertEquals("the typed e-mail is carried over", "nobody@example.org", email.getText().toString());

        press(reset, "Reset", false);
        // For an unknown address the server answers with an error dialog, and the reset screen
        // stays open.
        AppRunner.waitClock(() -> "We could not find an account for this email address".equals(dialogMessage()));
        assertFalse(reset.isFinishing());

        email.setText("dana.whitfield@example.org");
        press(reset, "Reset", false);
        AppRunner.waitClock(reset::isFinishing);
        // For a known address the reset screen finishes, and only after its result reaches login
        // does the confirmation dialog appear there.
        handBack(login, toReset, reset);
        assertEquals("Please check your email for further instructions.", dialogMessage());
        assertTrue(BendServer.mails().toString().contains("dana.whitfield@example.org"));
    }

    @Test
    public void helpMailAndWebSignUpLink() {
        ChestLoginActivity login = openLogin();
        // The tap starts a chooser; the mail Intent itself sits in the chooser's EXTRA_INTENT.
        Intent help = tap(login.findViewById(R.id.login_message)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", help.getType());
        assertEquals("memberservices@members.example", help.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The registration label opens a screen that contains a WebView, found by type in its view
        // tree.
        Activity signUp = AppRunner.open(tap(login.findViewById(R.id.registration_label)));
        android.webkit.WebView page = AppRunner.find(signUp.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("http://www.portal.example/caf/registration", shadowOf(page).getLastLoadedUrl());
    }

    /** Opens the drawer's profile tab and taps "Sign in": returns the login screen. */
    private ChestLoginActivity openLogin() {
        // The profile button must read as "sign in", so no account may be signed in when a test
        // starts.
        AppRunner.openTab(main, "settings");
        View profile = main.getFragmentManager().findFragmentByTag("ProfileFragment").getView();
        assertEquals(main.getString(R.string.sign_in_lbl), ((TextView) profile.findViewById(R.id.sign_in_out_btn)).getText().toString());
        return AppRunner.open(tap(profile.findViewById(R.id.sign_container)));
    }

    private static Intent tap(View view) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(view.performClick());
        return AppRunner.nextStarted();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Runs posted work so text watchers and menu updates settle before the next check.
        AppRunner.idle();
    }

    /**
     * Set by action() and used by press(): press must act on the same menu its item came from, so
     * action() always runs first.
     */
    private static MenuBuilder lastMenu;

    /** The screen's action bar item with this title, as its onCreateOptionsMenu makes it now. */
    private static MenuItem action(Activity activity, String title) {
        // A fresh menu is built on each call, so item states follow the screen's fields at that
        // moment.
        MenuBuilder menu = lastMenu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return item(menu, title);
    }

    private static MenuItem item(android.view.Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
                return menu.getItem(i);
        // Titles are compared through String.valueOf, so an item with a null title compares as
        // "null"; no match throws AssertionError.
        throw new AssertionError("no action " + title);
    }

    /**
     * Requires the item to be enabled, then returns the Intent the press started.
     */
    private static Intent press(Activity activity, String title) {
        press(activity, title, true);
        return AppRunner.nextStarted();
    }

    /**
     * With enabled false the item is pressed without checking its state, as the sign-in and reset
     * presses do.
     */
    private static void press(Activity activity, String title, boolean enabled) {
        MenuItem item = action(activity, title);
        if (enabled)
            assertTrue(title + " enabled", item.isEnabled());
        lastMenu.performItemAction(item, 0);
        AppRunner.idle();
    }

    /** A finished screen's result handed to the screen that started it for a result. */
    private static void handBack(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        // Replays the child's result code and data into the parent's result callback under the
        // Intent that started the child.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRunner.idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is not showing.
        if (dialog == null || !dialog.isShowing())
            return null;
        // Only dialogs that use the platform message view (as AlertDialog does) yield text; any
        // other dialog yields null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Map<String, Object> user(String username) {
        // Scans every stored user document; returns null when no username matches.
        for (Map<String, Object> u : BendServer.documents("user"))
            if (username.equals(u.get("username")))
                return u;
        return null;
    }

}
