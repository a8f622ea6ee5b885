/*
 * Walks through each control of the drawer's profile tab and the main screen's rating prompt under
 * Robolectric. Covered are sign-out, including closing the tab before its delay runs out, clearing
 * answers, the sync panel, note export, share and feedback mails, the privacy, apps and licence
 * links, the version line, and the rating prompt after several launches. Before each test the
 * server is started, the device booted, the rating counters reset and the main activity launched,
 * and AppRunner's clock is run until there is a current BendUser and a login token. openProfile
 * opens the tab and returns its fragment's view; text, message, ratePrompt and doc read views,
 * dialogs and server documents for the assertions.
 */
package com.evnotra.aao.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSyncAdapter;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.activity.OpenSourceActivity;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.melronex.bend.BendUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bendserver.BendServer;

/** Issue 15: each control of the drawer's profile tab, and the main screen's rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The username the profile tab shows after AppRunner.signIn, and the value whose absence marks
     * a finished sign-out.
     */
    private static final String DANA = "dana.whitfield@example.org";

    /**
     * The main activity from start, shared by openProfile and every test that reads strings or
     * fragments.
     */
    private Activity main;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        AppRunner.startServer();
        AppRunner.bootDevice();
        // Resets the rating counters before the launch, so the launch counter read by the rating
        // test starts from the reset state.
        AppRunner.resetAppRate();
        main = AppRunner.launch(null);
        // A test may begin only once the launch's own sign-in has left a current user and a stored
        // token.
        AppRunner.waitClock(() -> BendUser.getCurrentUser() != null && ChestSharedPreferencesStorage.getInstance().getLoginToken() != null);
    }

    @Test
    public void signOutReturnsToAnonymousUser() {
        AppRunner.signIn();
        View profile = openProfile();
        // Signed in, the tab shows the username and offers sign-out.
        assertEquals(DANA, text(profile, R.id.name_txv));
        assertEquals(main.getString(R.string.sign_out_lbl), text(profile, R.id.sign_in_out_btn));

        // The click goes to the whole sign-in container, not only to the button inside it.
        profile.findViewById(R.id.sign_container).performClick();
        // Advances the main looper 2.6 s before waiting for the current user to change, and
        // another 2.6 s afterwards so the tab's views are refreshed before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        AppRunner.waitClock(() -> BendUser.getCurrentUser() != null && !DANA.equals(BendUser.getCurrentUser().getUsername()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
        assertEquals(main.getString(R.string.sign_in_lbl), text(profile, R.id.sign_in_out_btn));
        // For an anonymous user both the name row and the sync panel are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.name_container).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.sync_container).getVisibility());
    }

    @Test
    public void signOutThenClosingTheTabWithinTheDelay() {
        AppRunner.signIn();
        openProfile().findViewById(R.id.sign_container).performClick();
        // Removes the profile fragment at once with commitNow, while the sign-out started by the
        // tap is still waiting on its delay.
        main.getFragmentManager().beginTransaction().remove(main.getFragmentManager().findFragmentByTag("ProfileFragment")).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // Sign-out must still complete and leave the anonymous flag set even though the tab is
        // gone.
        AppRunner.waitClock(() -> ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
    }

    @Test
    public void clearRemovesAnswersAfterConfirmAndKeepsThemOnCancel() {
        // signIn returns the signed-in user's id, used for both the server document and the local
        // row.
        String userId = AppRunner.signIn();
        Map<String, Object> ref = new HashMap<>();
        // A BendRef to the user collection, the form of the user field on the server documents.
        ref.put("_type", "BendRef");
        ref.put("_collection", "user");
        ref.put("_id", userId);
        Map<String, Object> attempt = new HashMap<>();
        // The same _id is used on the server and in the local row, so the two copies can be
        // matched after the clear.
        attempt.put("_id", "p2clear0000000000000001");
        attempt.put("user", ref);
        attempt.put("answer_id", "a1");
        BendServer.saveDocument("qaUserAttempt", attempt);
        // A writable helper on the same config.db asset, used to seed the local row and later to
        // count rows.
        SQLiteDatabase db = AMDatabaseTool.createDatabaseHelperFromAsset(main, "documents:///app_data/data_src/db/config.db").getWritableDatabase();
        // INSERT OR REPLACE keeps the seeding from failing if a row with this _id already exists.
        db.execSQL("INSERT OR REPLACE INTO qaUserAttempt (_id, user_id, question_id, answer_id, isCorrect) VALUES (?, ?, ?, ?, 1)",
                new Object[]{"p2clear0000000000000001", userId, "q1", "a1"});
        View profile = openProfile();

        profile.findViewById(R.id.clear_data_container).performClick();
        AppRunner.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog is an appcompat AlertDialog, so its title is read through appcompat's
        // alertTitle id rather than the platform's.
        assertEquals("Clear All Answers and Labels?", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("This removes your answers, labels, notes, mock exam results and survey answers on this device and on your account. Claimed credits are kept.", message());
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        // Cancel leaves the single seeded local attempt in place.
        assertEquals(1, AMDatabaseTool.countQuery(db, "SELECT COUNT(*) FROM qaUserAttempt"));

        profile.findViewById(R.id.clear_data_container).performClick();
        AppRunner.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // After confirming, no local attempts remain.
        assertEquals(0, AMDatabaseTool.countQuery(db, "SELECT COUNT(*) FROM qaUserAttempt"));
        // Polls the server until the attempt's deleted field is TRUE; doc throws an AssertionError
        // if the document is not found at all.
        AppRunner.waitClock(() -> Boolean.TRUE.equals(doc("qaUserAttempt", "p2clear0000000000000001").get("deleted")));
    }

    @Test
    public void syncPanelShowsARun() {
        AppRunner.signIn();
        View profile = openProfile();
        View panel = profile.findViewById(R.id.sync_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        View items = panel.findViewById(R.id.sync_item_container);
        // Records whether the items start expanded, so the toggle check holds either way.
        boolean expanded = items.getVisibility() == View.VISIBLE;
        panel.findViewById(R.id.sync_header).performClick();
        assertEquals(expanded ? View.GONE : View.VISIBLE, items.getVisibility());
        // A second click undoes the first when the items started expanded, so in both cases they
        // end up visible for the checks below.
        if (expanded)
            panel.findViewById(R.id.sync_header).performClick();

        Button syncNow = panel.findViewById(R.id.sync_button);
        // Collects every header text as it changes, because the Synchronizing... text can be
        // replaced before the wait below ends.
        List<String> shown = new java.util.ArrayList<>();
        ((TextView) panel.findViewById(R.id.sync_header).findViewById(R.id.sync_text)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        android.app.Application app = RuntimeEnvironment.getApplication();
        String authority = app.getString(R.string.content_authority);
        android.accounts.Account account = android.accounts.AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        // Snapshot of the request counter, so the wait below sees the request made by Sync Now.
        int requests = ShadowContentResolver.getStatus(account, authority).syncRequests;
        syncNow.performClick();
        // The button is disabled as soon as it is tapped, while the sync it requested runs.
        assertFalse(syncNow.isEnabled());
        AppRunner.waitClock(() -> ShadowContentResolver.getStatus(account, authority).syncRequests > requests);
        // the sync framework (absent under Robolectric) runs the requested sync through the app's sync adapter
        android.os.Bundle extras = new android.os.Bundle(ShadowContentResolver.getStatus(account, authority).syncExtras);
        // Both runs content and activity in one call, which covers the two item rows checked
        // below.
        extras.putString(ChestSyncAdapter.SYNC_EXTRAS_SYNCABLE_TYPE, ChestSyncAdapter.AGASyncableType.Both.name());
        new ChestSyncAdapter(app, true).onPerformSync(account, extras, authority, null, new android.content.SyncResult());
        // The button being enabled again marks the end of the run.
        AppRunner.waitClock(syncNow::isEnabled);
        assertTrue(shown.toString(), shown.contains("Synchronizing..."));
        // Once done, the header shows the idle status while each item row reports its part as
        // synchronized.
        assertEquals("Sync Status: No Activity", text(panel.findViewById(R.id.sync_header), R.id.sync_text));
        assertEquals("Your content is synchronized", text(panel.findViewById(R.id.sync_item_content), R.id.sync_text));
        assertEquals("Your activity is synchronized", text(panel.findViewById(R.id.sync_item_acttivity), R.id.sync_text));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.sync_item_acttivity).findViewById(R.id.sync_status).getVisibility());
    }

    @Test
    public void exportNotesMailsTheUserAndAsksAnonymousToSignIn() {
        View profile = openProfile();
        profile.findViewById(R.id.export_notes_container).performClick();
        AppRunner.idle();
        // Still anonymous at this point, so export is refused with a prompt to sign in.
        assertEquals("You must be signed in to export your notes.", message());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts the login screen.
        assertTrue(AppRunner.nextStarted().getComponent().getClassName().endsWith("ChestLoginActivity"));

        AppRunner.signIn();
        profile = openProfile();
        // Counts the server's mails first, so only a mail sent by this export is checked.
        int mailsBefore = BendServer.mails().size();
        profile.findViewById(R.id.export_notes_container).performClick();
        AppRunner.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitClock(() -> BendServer.mails().size() > mailsBefore);
        // The new mail mentions the signed-in username, checked through the mail object's string
        // form.
        assertTrue(BendServer.mails().get(mailsBefore).toString().contains(DANA));
    }

    @Test
    public void shareAndFeedbackOpenMailWithTheTemplate() {
        View profile = openProfile();
        profile.findViewById(R.id.share_app_btn).performClick();
        // The started intent carries the send intent in its EXTRA_INTENT extra, the way a chooser
        // wraps one.
        Intent share = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try the AAO Board Review app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have been studying for my ophthalmology boards"));

        profile.findViewById(R.id.send_feedback_btn).performClick();
        Intent feedback = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback uses the mail MIME type and addresses the app's to_email string.
        assertEquals("message/rfc822", feedback.getType());
        assertEquals(main.getString(R.string.to_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the app version string, the same one the version line shows below.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.1.11"));
    }

    @Test
    public void privacyAppsByLicencesAndVersion() {
        View profile = openProfile();
        // Both logos must have a drawable loaded.
        assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.apps_by_ammo_logo)).getDrawable());
        assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.open_source_logo)).getDrawable());
        profile.findViewById(R.id.privacy_policy_btn).performClick();
        // The privacy button opens a screen whose WebView loads the policy page, read back through
        // the WebView shadow.
        Activity privacy = AppRunner.open(AppRunner.nextStarted());
        android.webkit.WebView page = AppRunner.find(privacy.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("http://www.medical-society.example/content/privacy-policy", shadowOf(page).getLastLoadedUrl());

        profile.findViewById(R.id.apps_by_ammo_btn).performClick();
        Activity apps = AppRunner.open(AppRunner.nextStarted());
        // Compared by simple name, since this test does not reference the class itself.
        assertEquals("AGAAMMOActivity", apps.getClass().getSimpleName());

        profile.findViewById(R.id.open_source_btn).performClick();
        Intent licencesIntent = AppRunner.nextStarted();
        assertEquals(OpenSourceActivity.class.getName(), licencesIntent.getComponent().getClassName());
        Activity licences = AppRunner.open(licencesIntent);
        android.view.ViewGroup rows = licences.findViewById(R.id.open_source_item_container);
        // Thirteen licence rows; the last, at index 12, is the rating library's.
        assertEquals(13, rows.getChildCount());
        assertEquals("Android-Rate", text(rows.getChildAt(12), R.id.open_source_item_title));
        assertTrue(text(rows.getChildAt(12), R.id.open_source_item_license).contains("Shintaro Katafuchi"));

        // The version line is version_build_lbl formatted with the version and then the build
        // number.
        assertEquals(String.format(main.getString(R.string.version_build_lbl), "1.1.11", "17"), text(profile, R.id.version_txv));
    }

    @Test
    public void ratingPromptOnTheConfiguredSessionAndNoSendsFeedback() {
        // appConfig's ratingPromptConfig.numberOfAppSessions is 5: the prompt shows on the 5th start, not before
        android.content.SharedPreferences rate = main.getSharedPreferences("android_rate_pref_file", 0);
        String launches = "android_rate_launch_times";
        // Each pass asserts that the counter is still below 5 before launching again, so the loop
        // can only end with a prompt at 5 launches or fewer, and the check below then requires
        // exactly 5.
        while (ratePrompt() == null) {
            int before = rate.getInt(launches, 0);
            assertTrue("no prompt before the 5th start", before < 5);
            AppRunner.launch(null);
            // Waits until the new launch has been counted, so the next pass reads an updated
            // value.
            AppRunner.waitClock(() -> rate.getInt(launches, 0) > before);
        }
        assertEquals(5, rate.getInt(launches, 0));
        android.app.AlertDialog prompt = ratePrompt();
        // android-rate shows the title and message; the app's view inside does not repeat them
        assertNull(AppRunner.find(prompt.findViewById(android.R.id.custom), TextView.class));
        // The negative button starts a feedback mail.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent feedback = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
    }

    /** Opens the drawer's profile tab; returns its view. */
    private View openProfile() {
        // the profile tab's receivers are checked as API 34+ checks them
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // try/finally clears the receiver-check property even if openTab throws, so it cannot leak
        // into later tests.
        try {
            AppRunner.openTab(main, "settings");
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The fragment is looked up by its tag; if the tab did not open, findFragmentByTag returns
        // null and getView throws.
        return main.getFragmentManager().findFragmentByTag("ProfileFragment").getView();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String message() {
        // Reads the platform message view of the most recently shown dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** android-rate's prompt, if one shows. */
    private static android.app.AlertDialog ratePrompt() {
        // Picks a platform AlertDialog that is still showing and whose positive button reads Yes,
        // Rate Now; returns null otherwise, which the rating test's loop relies on.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof android.app.AlertDialog && d.isShowing() && ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "Yes, Rate Now".equals(((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()))
                return (android.app.AlertDialog) d;
        return null;
    }

    /**
     * Unlike a null return, a missing document fails the test with its id in the message.
     */
    private static Map<String, Object> doc(String collection, String id) {
        List<Map<String, Object>> docs = BendServer.documents(collection);
        for (Map<String, Object> d : docs)
            if (id.equals(d.get("_id")))
                return d;
        throw new AssertionError("no " + id);
    }

}
