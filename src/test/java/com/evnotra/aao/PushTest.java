package com.evnotra.aao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.data.gcm.AAOFirebaseMessagingService;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.aao.ui.activity.SplashActivity;
import com.evnotra.aao.ui.main.activity.MainNavigationActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import bendserver.BendServer;

/**
 * Push messages as Firebase would hand them to the app's messaging service, and the aao:// deep
 * link: each opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sent as the "screen" data field and appended to the full scheme for the deep link; every
     * test that uses it expects ChestMockExamsActivity to open.
     */
    private static final String SCREEN = "qa-mock-exam-list";

    private Application app;

    @Before
    public void setUp() {
        // Robolectric's log shadow prints the app's Log calls to the test output.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        AppRunner.startServer();
        AppRunner.bootDevice();
    }

    @Test
    public void foregroundMessageShowsDialogWhoseActionOpensScreen() {
        AppRunner.launch(null);
        receive(message(SCREEN, "New exam", "A mock exam is ready", "Try it", "Later"));

        // The service does not show a dialog itself: it starts AAONotificationActivity, and
        // opening that activity builds the dialog, which ShadowDialog reports as the latest one.
        Intent shown = AppRunner.nextStarted();
        assertEquals(AAONotificationActivity.class.getName(), shown.getComponent().getClassName());
        Activity notification = AppRunner.open(shown);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "New exam"));
        assertTrue(shows(dialog.getWindow().getDecorView(), "A mock exam is ready"));
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Button action = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Try it", action.getText().toString());

        // The positive button both finishes the dialog activity and starts the named screen; idle
        // runs the work that click posted before nextStarted reads the queue.
        action.performClick();
        AppRunner.idle();
        assertTrue(notification.isFinishing());
        Activity screen = AppRunner.open(AppRunner.nextStarted());
        assertTrue(screen instanceof ChestMockExamsActivity);
    }

    @Test
    public void backgroundMessagePostsNotificationThatOpensScreenFromTheStart() {
        AppRunner.launch(null);
        goToBackground();
        receive(message(SCREEN, null, "A mock exam is ready", null, null));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one: the foreground launch posted nothing and the single background message
        // posts one.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The system drops a notification whose channel was never created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(R.drawable.ic_stat_aao, notification.getSmallIcon().getResId());
        assertEquals("A mock exam is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent must start an activity, not send a broadcast or start a service.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        // From API 31 the system refuses a PendingIntent that does not say whether it is mutable.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // The tap starts the splash rather than the screen, so the app runs its whole start before
        // reaching the screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertScreenOpensFromTheStart(tap, ChestMockExamsActivity.class);
    }

    @Test
    public void messageWithoutScreenOnlyShowsOrOpensTheApp() {
        AppRunner.launch(null);
        // In the foreground: a plain dialog with OK that opens nothing.
        receive(message(null, null, "Welcome back", null, null));
        Activity notification = AppRunner.open(AppRunner.nextStarted());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message has no title, so the dialog falls back to the app's name.
        assertTrue(shows(dialog.getWindow().getDecorView(), app.getString(R.string.app_name)));
        assertTrue(shows(dialog.getWindow().getDecorView(), "Welcome back"));
        // No cancelButton field was sent, so the negative button is not shown.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        AppRunner.idle();
        assertTrue(notification.isFinishing());
        // Null here means OK finished the dialog without starting any screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // In the background: the notification's tap starts the app at its main screen only.
        goToBackground();
        receive(message(null, null, "Welcome back", null, null));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // With no screen field the tap carries no start_screen extra, so the splash hands over to
        // the main screen only.
        assertFalse(tap.hasExtra("start_screen"));
        AppRunner.open(tap);
        Activity started = AppRunner.open(AppRunner.nextStarted());
        assertTrue(started instanceof MainNavigationActivity);
        AppRunner.idle();
        // After the main screen has idled, nothing further was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensScreenFromTheStart() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.full_scheme) + SCREEN));
        // BROWSABLE as a browser sends it, and setPackage confines resolution to this app's
        // manifest filters.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(target);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        // AppRunner.open loads the class named by the intent's component, which an implicit intent
        // lacks.
        view.setClassName(app, target.activityInfo.name);
        assertScreenOpensFromTheStart(view, ChestMockExamsActivity.class);
    }

    @Test
    public void newTokenIsKeptOnTheInstallationRecord() {
        AppRunner.launch(null);
        // The first sign-in saves the installation record with its user.
        AppRunner.waitFor(() -> !BendServer.documents("installation").isEmpty() && BendServer.documents("installation").get(0).get("user") != null);
        // A fresh service instance, as Firebase would create one for the token callback.
        AAOFirebaseMessagingService service = Robolectric.buildService(AAOFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        AppRunner.waitFor(() -> "token-1".equals(installationToken()));
        // Still one record: the token is written onto the existing installation, not saved as a
        // second one.
        assertEquals(1, BendServer.documents("installation").size());
    }

    /** Whether a visible text view under the view shows the text. */
    private static boolean shows(View view, String text) {
        // Matches only a visible TextView with exactly this text; otherwise searches the children
        // depth-first.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static String installationToken() {
        List<Map<String, Object>> installations = BendServer.documents("installation");
        // Reads the last installation record's gcmRegistrationId, or null while the server has
        // none.
        return installations.isEmpty() ? null : (String) installations.get(installations.size() - 1).get("gcmRegistrationId");
    }

    /** Splash, then the main screen, which opens the named screen over itself. */
    private void assertScreenOpensFromTheStart(Intent start, Class<? extends Activity> screenClass) {
        // Each open also idles the main looper, so the next nextStarted sees what that activity
        // started: splash, then main, then the screen.
        AppRunner.open(start);
        Intent mainIntent = AppRunner.nextStarted();
        assertEquals(MainNavigationActivity.class.getName(), mainIntent.getComponent().getClassName());
        AppRunner.open(mainIntent);
        Activity screen = AppRunner.open(AppRunner.nextStarted());
        assertTrue(screenClass.isInstance(screen));
    }

    /** The user leaves the app: the system reports its UI hidden. */
    private void goToBackground() {
        // The app is told its UI is hidden with the same call and level the system uses.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        AppRunner.idle();
        // Drops the activities started so far, so later nextStarted calls see only starts caused
        // by the next message.
        shadowOf(app).clearNextStartedActivities();
    }

    private void receive(RemoteMessage message) {
        // create() runs the service's onCreate before the message arrives; idle then runs what
        // onMessageReceived posted to the main looper.
        AAOFirebaseMessagingService service = Robolectric.buildService(AAOFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
        AppRunner.idle();
    }

    /** The data payload as FCM puts it in the message's bundle; null values are left out. */
    private static RemoteMessage message(String screen, String title, String text, String actionButton, String cancelButton) {
        // RemoteMessage keeps "google."-prefixed keys and "from" out of getData, so the remaining
        // keys form the data map the service reads.
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:1");
        bundle.putString("from", "1234567890");
        put(bundle, "screen", screen);
        put(bundle, "title", title);
        put(bundle, "message", text);
        put(bundle, "actionButton", actionButton);
        put(bundle, "cancelButton", cancelButton);
        return new RemoteMessage(bundle);
    }

    private static void put(Bundle bundle, String key, String value) {
        // A null field is left out of the bundle entirely, so the service sees it as absent rather
        // than as an empty string.
        if (value != null)
            bundle.putString(key, value);
    }
}
