/*
 * Robolectric tests that start the app on its bundled data and walk its shell screens: the home
 * feed, drawer and tab links, the resources tab, the web view screen, a templated custom page, the
 * apps screen and the audio lecture player. Each test launches through AppRunner and taps through
 * tappable, which finds a view by its exact text and climbs to the nearest ancestor with a click
 * listener. It reads each started intent with AppRunner.nextStarted and asserts on its target
 * class. The helpers below measure views at 480 px wide and check whether text is clipped, fits
 * its view and has enough contrast; FiguresTest reuses several of them.
 */
package com.evnotra.aao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.resources.ResourcesFragment;
import com.evnotra.aao.ui.main.view.HomeFragment;
import com.evnotra.aao.seek.SeekFragment;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.aao.ui.activity.AGAAMMOActivity;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.activity.SplashActivity;
import com.evnotra.ammoshell.ui.activity.web.AMWebViewActivity;
import com.evnotra.ammoshell.ui.activity.web.AMCustomPageActivity;
import com.evnotra.ammoshell.ui.activity.AMMediaActivity;
import com.evnotra.ammoshell.audio.AMAudioPlayer;
import com.evnotra.ammoshell.ui.activity.AMMediaListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Home and shell screens (issue 14), driven from the app's start on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() {
        // Sends android.util.Log output to standard out so the app's logging shows up in the test
        // output.
        ShadowLog.stream = System.out;
        AppRunner.startServer();
        AppRunner.bootDevice();
    }

    @Test
    public void homeFeedGreetsTheNamedUserAndOpensItsItems() throws Exception {
        // Greeting by name needs a signed-in user, so this test starts through signedInStart
        // rather than a plain launch.
        Activity main = signedInStart();
        ListView list = home(main);
        AppRunner.shot(main, "home");

        View banner = row(list, 0);
        // The banner's first visible text is the greeting that carries the seeded user's name.
        assertEquals("Good to see you, Dana Whitfield", texts(banner).get(0));
        // fits fails if the greeting wraps beyond the height of its TextView.
        assertTrue(fits((TextView) find(banner, "Good to see you, Dana Whitfield")));
        // A section header holds its title with no blank band under it.
        View header = row(list, 1).findViewById(R.id.view_section_container_view);
        TextView started = (TextView) find(header, "Get started");
        // A header more than three times the height of its title would leave an empty band under
        // the title.
        assertTrue(fits(started) && header.getHeight() < 3 * started.getHeight());
        assertTrue(texts(banner).containsAll(List.of("Welcome to AAO Board Review", "Take a timed mock exam")));
        assertTrue(whole(find(banner, "Welcome to AAO Board Review")) && whole(find(banner, "Practice questions with explanations, organized by chapter and topic.")));
        // The tap starts an activity rather than switching tabs; nextStarted returns that intent.
        tappable(banner, "Take a timed mock exam").performClick();
        assertEquals(ChestMockExamsActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        View progress = row(list, 2);
        // The text list is the failure message, so a failing run shows what the row did display.
        assertTrue(texts(progress).toString(), texts(progress).containsAll(List.of("Your progress by chapter", "Glaucoma")));
        assertTrue(whole(find(progress, "Your progress by chapter")) && fits((TextView) find(progress, "Your progress by chapter")));
        // whole checks that neither the progress bar nor the count label is clipped at the top or
        // bottom by the row.
        assertTrue(whole(progress.findViewById(R.id.view_ddsep_progressbar)) && whole(progress.findViewById(R.id.total_count_txv)));
        tappable(progress, "Glaucoma").performClick();
        Intent chapter = AppRunner.nextStarted();
        assertEquals(ChestQuestionListActivity.class.getName(), chapter.getComponent().getClassName());

        // Row 4 is the posts feed; each of its three posts carries the same account line, so that
        // line is counted exactly.
        View tweets = row(list, 4);
        List<String> shown = texts(tweets);
        assertTrue(shown.toString(), shown.contains("Example Timeline @exampletimeline"));
        assertEquals(shown.toString(), 3, shown.stream().filter(t -> t.equals("Example Timeline @exampletimeline")).count());
        // Tapping a post's text opens it in the in-app web view, and so does See All.
        tappable(tweets, "New in the question bank: 40 practice questions on pediatric otolaryngology, with rationales and references.").performClick();
        Intent tweet = AppRunner.nextStarted();
        assertEquals(AMWebViewActivity.class.getName(), tweet.getComponent().getClassName());
        tappable(tweets, "See All").performClick();
        assertEquals(AMWebViewActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void drawerAndTabLinksSwitchTabs() {
        Activity main = AppRunner.launch(null);
        ListView list = home(main);
        // The Resources link in the home section header switches tab in place rather than starting
        // an activity, so the test polls for the fragment.
        tappable(row(list, 1), "Resources").performClick();
        AppRunner.waitClock(() -> shown(main) instanceof ResourcesFragment);

        ListView drawer = main.findViewById(R.id.navigation_list);
        // The drawer has five entries; entry 2 shows the question tab, sets the action bar title
        // and stays checked.
        assertEquals(5, drawer.getAdapter().getCount());
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        AppRunner.waitClock(() -> shown(main) instanceof SeekFragment);
        assertEquals("AcademyQ", ((androidx.appcompat.app.AppCompatActivity) main).getSupportActionBar().getTitle());
        assertTrue(drawer.isItemChecked(2));
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        AppRunner.waitClock(() -> shown(main) instanceof HomeFragment);
        // The Practice questions link in the home header leads to the same question tab as drawer
        // entry 2.
        tappable(row(home(main), 1), "Practice questions").performClick();
        AppRunner.waitClock(() -> shown(main) instanceof SeekFragment);
    }

    @Test
    public void resourcesTabShowsItsWidgets() throws Exception {
        Activity main = AppRunner.launch(null);
        ListView drawer = main.findViewById(R.id.navigation_list);
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        AppRunner.waitClock(() -> shown(main) instanceof ResourcesFragment);
        View content = shown(main).getView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The fragment view must be measured and laid out before the text search, the contrast
        // check and the taps.
        content.layout(0, 0, 480, content.getMeasuredHeight());
        AppRunner.shot(main, "resources");
        List<String> shown = texts(content);
        assertTrue(shown.toString(), shown.containsAll(List.of("Basic and Clinical Science Course", "Primary Open-Angle Glaucoma PPP",
                "EyeWiki", "What's new in glaucoma therapy", "AMD trials in 10 minutes", "All audio lectures")));
        TextView banner = (TextView) find(content, "Basic and Clinical Science Course");
        // calculateContrast returns a ratio from 1 to 21; 4.5 is the WCAG AA minimum for normal
        // text, measured against the opaque colour that behind finds.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(banner.getCurrentTextColor(), behind(banner)) >= 4.5);
        tappable(content, "EyeWiki").performClick();
        // Each resource kind opens its own screen: links open the web view, pages the custom page,
        // a lecture the player, and the list link the media list.
        assertEquals(AMWebViewActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        tappable(content, "Chapter overviews").performClick();
        assertEquals(AMCustomPageActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        tappable(content, "AMD trials in 10 minutes").performClick();
        assertEquals(AMMediaActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        tappable(content, "All audio lectures").performClick();
        assertEquals(AMMediaListActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void webViewGoesBackForwardRefreshesSharesAndOpensInBrowser() {
        Activity main = AppRunner.launch(null);
        ListView list = home(main);
        // The last home row is the posts feed, and its See All opens the web view on the account's
        // timeline.
        tappable(row(list, list.getAdapter().getCount() - 1), "See All").performClick();
        AMWebViewActivity web = AppRunner.open(AppRunner.nextStarted());
        // The WebView is the first child of the web_view container rather than the container
        // itself.
        android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("https://twitter.com/exampletimeline", shadowOf(view).getLastLoadedUrl());
        // With no history yet, Back starts disabled.
        assertFalse(web.findViewById(R.id.web_view_btn_back).isEnabled());
        // a link followed in the page (the shadow WebView keeps history only when told)
        shadowOf(view).pushEntryToHistory("https://twitter.com/exampletimeline");
        shadowOf(view).pushEntryToHistory("https://twitter.com/exampletimeline/status/1");
        web.findViewById(R.id.web_view_btn_refresh).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertTrue(web.findViewById(R.id.web_view_btn_back).isEnabled());
        web.findViewById(R.id.web_view_btn_back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // Forward has no assertion; the click only has to complete without error.
        web.findViewById(R.id.web_view_btn_forward).performClick();
        web.findViewById(R.id.web_view_btn_share).performClick();
        Intent share = AppRunner.nextStarted();
        // Share starts a chooser, and the SEND intent sits in the chooser's EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("https://twitter.com/exampletimeline"));
        // openInBrowser builds the options menu itself, so the item can be passed straight to the
        // handler.
        web.onOptionsItemSelected(openInBrowser(web)); // as the action bar does on a tap
        Intent browser = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://twitter.com/exampletimeline", browser.getDataString());
    }

    @Test
    public void customPageIsWrappedInItsTemplateWithVariablesFilled() throws Exception {
        Activity main = AppRunner.launch(null);
        View banner = row(home(main), 0);
        // the carousel's third page, scrolled to as a person swipes there
        AppRunner.find(banner, androidx.recyclerview.widget.RecyclerView.class).scrollToPosition(2);
        // After the scroll, the banner is measured and laid out again so that the third carousel
        // page gets a real size before its text is searched.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        banner.layout(0, 0, 480, banner.getMeasuredHeight());
        tappable(banner, "Earn CME credit").performClick();
        AMCustomPageActivity page = AppRunner.open(AppRunner.nextStarted());
        AppRunner.shot(page, "custom_page");
        assertEquals("Earning CME Credit", page.getSupportActionBar().getTitle());
        android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0);
        // The template is filled and loaded with loadDataWithBaseURL, so the test polls until that
        // call is recorded.
        AppRunner.waitClock(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("chest://localhost/", loaded.baseUrl);
        assertTrue(loaded.data, loaded.data.contains("<h1>Earning CME Credit</h1>"));
        assertTrue(loaded.data, loaded.data.contains("<span>AAO Board Review</span>"));
        assertTrue(loaded.data, loaded.data.contains("color: #00588a;"));
        // No {{ may remain in the page, which shows that every template variable was replaced.
        assertTrue(loaded.data, !loaded.data.contains("{{"));
        android.webkit.WebResourceResponse css = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "chest://localhost/app_data/custom/pages.css");
        assertNotNull(css);
        assertTrue(css.getData().read() >= 0);
    }

    @Test
    public void appsScreenShowsTheAppsFeed() throws Exception {
        // Launching with the ammo-apps argument makes the app start the apps screen, which
        // nextStarted then returns.
        AppRunner.launch("ammo-apps");
        AGAAMMOActivity apps = AppRunner.open(AppRunner.nextStarted());
        View root = apps.getWindow().getDecorView();
        // The feed is loaded once the last app's title appears or more than three texts are
        // showing.
        AppRunner.waitClock(() -> find(root, "Ophthalmic Coding") != null || texts(root).size() > 3);
        AppRunner.shot(apps, "ammo_apps");
        assertTrue(texts(root).containsAll(List.of("Example Studio builds study and reference apps for eye care professionals.",
                "Our apps", "AAO Board Review")));
        androidx.recyclerview.widget.RecyclerView carousel = AppRunner.find(root, androidx.recyclerview.widget.RecyclerView.class);
        assertEquals(3, carousel.getAdapter().getItemCount());
        // All three side by side on the screen, each icon, title and subtitle whole. This app, being installed,
        // opens itself; the others open their store pages.
        String store = AMWebViewActivity.class.getName();
        // Each row lists an app's title, its subtitle, the expected package and the activity the
        // tap should start.
        for (String[] app : new String[][] {{"AAO Board Review", "This app", "com.evnotra.aao", SplashActivity.class.getName()},
                {"EyeWiki Reader", "Encyclopedia of eye care", "org.example.eyewiki", store}, {"Ophthalmic Coding", "Coding and billing guide", "org.example.ophthcoding", store}}) {
            View cell = tappable(carousel, app[0]);
            // The cell must lie within the carousel's width, with its image and both texts
            // unclipped and each text fitting its view.
            assertTrue(app[0], cell.getLeft() >= 0 && cell.getRight() <= carousel.getWidth() && whole(cell.findViewById(R.id.view_feed_bg_imageview))
                    && whole(find(cell, app[0])) && whole(find(cell, app[1])) && fits((TextView) find(cell, app[0])) && fits((TextView) find(cell, app[1])));
            cell.performClick();
            Intent opened = AppRunner.nextStarted();
            assertEquals(app[3], opened.getComponent().getClassName());
            // The installed app opens in its own package; store apps pass if the screen factory's
            // "itunes" parameter contains their package id.
            assertTrue(app[2].equals(opened.getComponent().getPackageName())
                    || String.valueOf(com.evnotra.ammoshell.ui.AMScreenFactory.getInstance().getParameters("itunes")).contains(app[2]));
        }
    }

    @Test
    public void mediaListAndPlayerPlayPauseSeekSkipAndSetVolume() throws Exception {
        // The device's decoder, as Robolectric's MediaPlayer stands in for it: the shipped lectures, 2 s each.
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"glaucoma_update.wav", "amd_trials.wav", "neuro_pupils.wav"})
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                    new java.io.File(app.getCacheDir(), name).getAbsolutePath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity main = AppRunner.launch(null);
        ListView drawer = main.findViewById(R.id.navigation_list);
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        AppRunner.waitClock(() -> shown(main) instanceof ResourcesFragment);
        View resources = shown(main).getView();
        resources.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        resources.layout(0, 0, 480, resources.getMeasuredHeight());
        tappable(resources, "All audio lectures").performClick();

        AMMediaListActivity mediaList = AppRunner.open(AppRunner.nextStarted());
        ListView lectures = mediaList.findViewById(R.id.activity_native_listview);
        // The adapter counts the header view too, so more than one item means at least one lecture
        // card has loaded.
        AppRunner.waitClock(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() > 1);
        AppRunner.shot(mediaList, "media_list");
        View header = lectures.getAdapter().getView(0, null, lectures);
        // There is one header view, and its title colour must differ from the card's background
        // colour.
        assertEquals(1, lectures.getHeaderViewsCount());
        assertTrue(((TextView) header.findViewById(R.id.view_feed_title_textview)).getCurrentTextColor()
                != ((android.graphics.drawable.ColorDrawable) header.findViewById(R.id.view_feed_root_cardview_layout).getBackground()).getColor());
        // The last row is the card that lists all three lectures in order.
        View card = row(lectures, lectures.getAdapter().getCount() - 1);
        assertTrue(texts(card).containsAll(List.of("What's new in glaucoma therapy", "AMD trials in 10 minutes", "The pupil examination")));
        tappable(card, "AMD trials in 10 minutes").performClick();

        AMMediaActivity player = AppRunner.open(AppRunner.nextStarted());
        AMAudioPlayer audio = AMAudioPlayer.getInstance();
        AppRunner.waitClock(audio::isActive); // playback starts a second after the screen opens
        assertTrue(audio.getPath().endsWith("amd_trials.wav"));
        assertTrue(player.findViewById(R.id.next_btn).isEnabled());

        android.widget.ImageButton play = player.findViewById(R.id.play_btn);
        // While the player is playing, the button shows the pause icon; each tap flips both the
        // player's state and the icon.
        assertTrue(shows(play, R.drawable.pause_icon));
        play.performClick();
        assertFalse(audio.isActive());
        assertTrue(shows(play, R.drawable.play_icon));
        play.performClick();
        assertTrue(audio.isActive());
        assertTrue(shows(play, R.drawable.pause_icon));

        android.widget.SeekBar seek = player.findViewById(R.id.media_progress);
        // Setting the maximum to the 2000 ms duration makes a progress value of 1500 mean 1500 ms;
        // true marks the change as coming from the user.
        seek.setMax(2000);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true); // the user drags the bar
        AppRunner.waitClock(() -> audio.getCurrentPosition() >= 1500);

        player.findViewById(R.id.low_volume_btn).performClick();
        // The low and high buttons set the volume that getVolume reads back: 0 and 15.
        assertEquals(0, audio.getVolume(player));
        player.findViewById(R.id.high_volume_btn).performClick();
        assertEquals(15, audio.getVolume(player));

        // Previous from the AMD lecture leads to the glaucoma lecture, the first in the list, and
        // shows that lecture's description.
        player.findViewById(R.id.prev_btn).performClick();
        AppRunner.waitClock(() -> audio.isActive() && audio.getPath().endsWith("glaucoma_update.wav"));
        assertEquals("Rho kinase inhibitors, nitric oxide-donating prostaglandins and sustained-release implants.",
                ((TextView) player.findViewById(R.id.description_txv)).getText().toString());
        assertTrue(player.findViewById(R.id.next_btn).isEnabled());
        player.findViewById(R.id.next_btn).performClick();
        AppRunner.waitClock(() -> audio.isActive() && audio.getPath().endsWith("amd_trials.wav"));
        player.findViewById(R.id.next_btn).performClick(); // the list's last lecture
        AppRunner.waitClock(() -> audio.isActive() && audio.getPath().endsWith("neuro_pupils.wav"));
        AppRunner.shot(player, "media_player");
        // On the last lecture, Previous stays enabled while Next is disabled.
        assertTrue(player.findViewById(R.id.prev_btn).isEnabled());
        assertFalse(player.findViewById(R.id.next_btn).isEnabled());

        player.findViewById(R.id.prev_btn).performClick(); // then the player is closed before that lecture starts
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        // Advancing the main looper 2 s lets any delayed start run; the player must still be
        // inactive afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(audio.isActive());
    }

    // ---- helpers

    /** Starts the app, signs the seeded named user in, and starts the app again as that user. */
    static Activity signedInStart() {
        // The first launch runs before sign-in, so the relaunch is the one that starts as the
        // signed-in user.
        AppRunner.launch(null);
        AppRunner.signIn();
        return AppRunner.launch(null);
    }

    /** The home fragment's feed list, once its sections are loaded. */
    static ListView home(Activity main) {
        ListView list = main.findViewById(R.id.activity_native_listview);
        // Polls until the adapter is set and holds at least four sections.
        AppRunner.waitClock(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        return list;
    }

    static android.app.Fragment shown(Activity main) {
        // Uses the platform FragmentManager, not the support one; it returns the fragment in
        // content_frame, or null if there is none.
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static android.view.MenuItem openInBrowser(Activity activity) {
        // A RoboMenu filled by the activity's create and prepare callbacks holds the same items
        // the action bar would show; the search matches the exact title.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if ("Open in Browser".contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i);
        throw new AssertionError("no Open in Browser item");
    }

    static View row(ListView list, int i) {
        // Gets a fresh view from the adapter with no recycled view, then measures it at 480 px
        // wide with unbounded height and lays it out at the origin, so its sizes are real.
        View v = list.getAdapter().getView(i, null, list);
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        return v;
    }

    /** No parent up to the row cuts the view off at its top or bottom. */
    static boolean whole(View v) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when nothing of the view is visible; a 48 px view
        // clipped to 30 px returns true but fails the height check.
        return v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight();
    }

    /** The whole text is laid out inside the view's height. */
    static boolean fits(TextView t) {
        // Compares the text layout's height with the inner height; for a 60 px view with 8 px
        // compound padding on top and bottom, a 40 px layout fits and a 50 px one does not.
        return t.getLayout().getHeight() <= t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom();
    }

    /** The image view shows that drawable resource. */
    static boolean shows(android.widget.ImageView v, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so identity of the
        // states means the same icon.
        return v.getDrawable().getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
    }

    /** The opaque colour a view is drawn on: its own or its nearest parent's background. */
    static int behind(View v) {
        // Walks up from the view itself: a CardView uses its card colour, a ColorDrawable
        // background its colour, and anything else counts as 0, which is transparent.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            int c = v instanceof androidx.cardview.widget.CardView ? ((androidx.cardview.widget.CardView) v).getCardBackgroundColor().getDefaultColor()
                    : v.getBackground() instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor() : 0;
            // Only a fully opaque colour ends the walk; a colour at half alpha is skipped. If
            // nothing is opaque, the result is white.
            if (android.graphics.Color.alpha(c) == 255)
                return c;
        }
        return android.graphics.Color.WHITE;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A TextView counts only if its own visibility is VISIBLE and its text is non-empty; the
        // visibility of its ancestors is not checked.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        // Texts come out in depth-first order, parent before children, which is what makes get(0)
        // and order-sensitive checks meaningful.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The clickable view holding the text, found as a person would tap it. */
    static View tappable(View root, String text) {
        // The failure messages name the text, showing whether nothing displayed it or nothing
        // above it could be clicked.
        View t = find(root, text);
        assertNotNull("no view shows " + text, t);
        // Climbs from the text view through its parents to the first view with a click listener,
        // which may be the text view itself.
        while (t != null && !t.hasOnClickListeners())
            t = t.getParent() instanceof View ? (View) t.getParent() : null;
        assertNotNull("nothing to tap at " + text, t);
        return t;
    }

    static View find(View v, String text) {
        // Matches the full text exactly, depth-first, returning the first hit or null, and ignores
        // visibility.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
