package com.evnotra.aao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.ui.adapter.ChestDDSEPNativeListAdapter;
import com.evnotra.aao.ui.main.model.DrawerItem;

import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.melronex.bend.BendUser;
import com.squareup.okhttp.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import bendserver.BendServer;

/**
 * Runs the app as the system would under Robolectric: the Bend stand-in server, the launcher
 * activity, the main looper until the next screen starts, and PNGs of the screens.
 */
public final class AppRunner {

    private static final long TIMEOUT_MS = 30000;

    private AppRunner() {
    }

    /**
     * What a device has before the app runs: an ANDROID_ID (Robolectric's settings start without
     * one) and the manifest's FirebaseInitProvider (the system creates providers at process start,
     * Robolectric only on request).
     */
    public static void bootDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.evnotra.aao.firebaseinitprovider");
    }

    /** android-rate keeps the first Context it is given for the process: dropped, as in a fresh process. */
    public static void resetAppRate() {
        resetSingletons(hotchemi.android.rate.AppRate.class, "singleton");
    }

    /**
     * The data endpoints are singletons that keep the database helper of the first app instance in
     * the JVM; each Robolectric test has its own app and database, which the splash opened. They
     * are dropped so they are built again on this test's database, as in a fresh process.
     */
    public static void freshEndpoints() {
        for (String name : new String[]{"ChestConfigurationEndpoint", "ChestCreditFormEndpoint", "ChestCreditsEndpoit",
                "ChestFilterEndpoint", "ChestICUserAttemptsEndpoint", "ChestMenuEndpoint", "ChestMockExamAttemptEndpoint",
                "ChestMockExamsEndpoint", "ChestNotesEndpoint", "ChestQuestionListEndpoint", "ChestSingleQuestionEndpoint",
                "ChestSurveyEndpoint", "ChestTallyEndpoint", "ChestUserAttemptsEndpoint", "ChestUserExamAnswerEndpoint",
                "MailTemplateEndpoint"}) {
            try {
                resetSingletons(Class.forName("com.evnotra.aao.data.sync.provider." + name), null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the class's static field of the given name (or, for null, every static field of its own type) to null. */
    private static void resetSingletons(Class<?> cls, String name) {
        try {
            for (Field f : cls.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && (name == null ? f.getType() == cls : name.equals(f.getName()))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs the seeded user (stubs/bendserver/seed/user.json) in through the app's login manager; returns the user's id. */
    public static String signIn() {
        // as a person would: after the start's own (anonymous) sign-in has finished, which would
        // otherwise land after this one and replace it
        waitClock(() -> ChestSharedPreferencesStorage.getInstance().getLoginUserObjectId() != null);
        boolean[] done = new boolean[1];
        new AAOLoginManager(RuntimeEnvironment.getApplication()).login("dana.whitfield@example.org", "Tympanum-42",
                new AAOLoginManager.LoginListener() {
                    public void onLoginSuccess() { done[0] = true; }
                    public void onLoginFailed() { throw new AssertionError("login failed"); }
                    public void onLoginError(Response r, Throwable t) { throw new AssertionError("login error", t); }
                });
        waitClock(() -> done[0]);
        return BendUser.getCurrentUser().getId();
    }

    /** Starts the Bend stand-in on the port that R.string.bend_base_url names, reset to its seed. */
    public static void startServer() {
        BendServer.start(BendServer.DEFAULT_PORT);
        BendServer.reset();
    }

    /** Launches the manifest's LAUNCHER activity, with an optional start screen, and returns the screen it hands over to. */
    public static Activity launch(String startScreen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (startScreen != null)
            intent.putExtra("start_screen", startScreen);
        Activity splash = open(intent);
        return open(nextStarted());
    }

    /** Builds, starts and resumes the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until an activity is started, and returns its intent. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Like waitFor, but lets the main looper's clock run on too, so delayed posts (sign-in's 500 ms) fire. */
    public static void waitClock(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the main screen's drawer tab of the given content type. */
    public static void openTab(Activity main, String type) {
        ListView nav = main.findViewById(R.id.navigation_list);
        for (int i = 1; i < nav.getAdapter().getCount(); i++)
            if (type.equals(((DrawerItem) nav.getAdapter().getItem(i)).getContent().type)) {
                nav.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no tab " + type);
    }

    /** Selects the drawer's academyq tab and returns its menu list once it is filled. */
    public static ListView academyq(Activity main) {
        ((ListView) main.findViewById(R.id.navigation_list)).performItemClick(null, 2, 2);
        ListView[] list = new ListView[1];
        waitFor(() -> {
            android.app.Fragment seek = main.getFragmentManager().findFragmentByTag("SeekFragment");
            list[0] = seek == null || seek.getView() == null ? null : seek.getView().findViewById(R.id.activity_native_listview);
            return list[0] != null && list[0].getAdapter() instanceof ChestDDSEPNativeListAdapter && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    /** Taps the academyq menu row whose entry matches; returns the started intent. */
    public static Intent tapMenu(ListView list, Predicate<AGAMainMenu> match) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle
                    && match.test(((ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle) a.getItem(i)).menu)) {
                a.getView(i, null, list).performClick();
                return nextStarted();
            }
        throw new AssertionError("no such menu row");
    }

    /** The first view of the type under view (itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Draws an activity's window into target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // As a frame does between layout and draw: TextViews re-scroll their text to the new size
        // (a centred single-line title otherwise keeps its scroll from the 320 px window).
        root.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
