/*
 * Robolectric tests that start the app and check two screens. The first opens a chapter's
 * question, answers it, follows the answer's full-screen figure link, and then checks the figure
 * gallery, its share intent and pinch zoom. The second opens the resources tab from the navigation
 * drawer and checks the native list it links to. Navigation reuses helpers from AnsweringTest and
 * HomeScreensTest. The static helpers at the end build two-finger touch events, read the image
 * matrix back, and get the share provider's intent through reflection.
 */
package com.evnotra.aao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.ChestQuestionPagingActivity;
import com.evnotra.aao.ui.view.ChestQuestionPagingViewPagerItemView;
import com.evnotra.ammoshell.ui.view.AMTouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiguresTest {

    /**
     * Runs before each test, so every test launches the app on a freshly booted device with the
     * server already started.
     */
    @Before
    public void setUp() {
        AppRunner.bootDevice();
        AppRunner.startServer();
    }

    @Test
    public void questionFiguresShowZoomAndShare() throws Exception {
        Activity main = AppRunner.launch(null);
        ChestQuestionPagingActivity pager = AnsweringTest.openFirstQuestion(AnsweringTest.openChapter(main, "Glaucoma"));
        ViewPager qp = pager.findViewById(R.id.activity_question_paging_viewpager);
        // Moves to the third question page; idle runs the main looper so the pager builds that
        // page before page(pager, 2) fetches it.
        qp.setCurrentItem(2);
        AppRunner.idle();
        ChestQuestionPagingViewPagerItemView page = AnsweringTest.page(pager, 2);
        AnsweringTest.pageLoaded(page);
        // The answer's figure: its gallery holds the question's figure and then the answer's.
        AnsweringTest.answer(pager, page, "A");
        WebView answer = page.findViewById(R.id.view_question_paging_viewpager_item_answer_webview);
        // Robolectric's WebView renders no HTML to tap, so the test calls the answer view's client
        // with the link a tap on the figure would follow.
        shadowOf(answer).getWebViewClient().shouldOverrideUrlLoading(answer,
                "screen://fullscreen-image-viewer?url=documents:///app_data/media/visual_field_superior_arcuate.png");
        // The link starts an activity; nextStarted returns that intent and open brings the gallery
        // activity up from it.
        Activity figures = AppRunner.open(AppRunner.nextStarted());
        AppRunner.shot(figures, "figures");

        // Both figures of question 0403 (question image, then answer image), each drawn.
        ViewPager vp = figures.findViewById(com.evnotra.ammoshell.R.id.view_pager);
        assertEquals(2, vp.getAdapter().getCount());
        // Item 1 is selected because the gallery opens on the answer's figure, which comes after
        // the question's.
        assertEquals(1, vp.getCurrentItem());
        AMTouchImageView image = null;
        // Every page child must have a drawable; the first child's image view is kept for the
        // pinch check below.
        for (int i = 0; i < vp.getChildCount(); i++) {
            AMTouchImageView v = vp.getChildAt(i).findViewById(com.evnotra.ammoshell.R.id.image);
            assertNotNull(v.getDrawable());
            if (i == 0) image = v;
        }
        // Exactly two child pages means both figures were instantiated, not only the selected one.
        assertEquals(2, vp.getChildCount());

        // Share: the menu's provider carries the current figure as a FileProvider content URI.
        Intent share = shareIntent(figures);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority must begin with the app's package prefix and the path must end in .png;
        // the URI text is the failure message.
        assertTrue(stream.toString(), stream.getAuthority().startsWith("com.evnotra.aao") && stream.toString().endsWith(".png"));
        assertEquals("image/*", share.getType());
        // read() returns -1 on an empty stream, so a value of 0 or more proves the provider served
        // at least one byte of the file.
        assertTrue(figures.getContentResolver().openInputStream(stream).read() >= 0);

        // Pinch: two fingers moving apart zoom the image through its own scale detector.
        float before = scale(image);
        // Spreads the fingers from 200 to 450 px, a 2.25x ratio; the check asks only for more than
        // 1.5x, so the detector need not follow the span exactly.
        pinch(image, 200, 450);
        assertTrue(before + " -> " + scale(image), scale(image) > before * 1.5f);
        // A zoomed image is wider than its view, so it must be able to scroll left or right.
        assertTrue(image.canScrollHorizontally(1) || image.canScrollHorizontally(-1));
    }

    @Test
    public void resourcesIndexOpensTheNativeList() throws Exception {
        Activity main = AppRunner.launch(null);
        android.widget.ListView drawer = main.findViewById(R.id.navigation_list);
        // Builds the adapter's view for drawer row 3 and clicks it with position and id 3, which
        // opens the resources tab.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        // waitClock advances the clock until the condition holds, because the fragment switch does
        // not happen within the click.
        AppRunner.waitClock(() -> HomeScreensTest.shown(main) instanceof com.evnotra.aao.resources.ResourcesFragment);
        android.view.View content = HomeScreensTest.shown(main).getView();
        // The fragment view has no real size yet; measuring at 480 px wide with unbounded height
        // and then laying it out lets the text search and the click work.
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        HomeScreensTest.tappable(content, "What's in Resources").performClick();
        Activity list = AppRunner.open(AppRunner.nextStarted());
        assertEquals("AMNativeListActivity", list.getClass().getSimpleName());
        AppRunner.shot(list, "native_list");
        assertEquals("What's in Resources", ((androidx.appcompat.app.AppCompatActivity) list).getSupportActionBar().getTitle().toString());
        android.widget.ListView lv = list.findViewById(R.id.activity_native_listview);
        // The list has exactly four rows; their texts, collected in row order, must be the four
        // section headings.
        assertEquals(4, lv.getAdapter().getCount());
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.addAll(HomeScreensTest.texts(HomeScreensTest.row(lv, i)));
        assertEquals(java.util.List.of("BASIC AND CLINICAL SCIENCE COURSE", "PREFERRED PRACTICE PATTERNS", "AUDIO LECTURES", "EYEWIKI"), rows);
    }

    /**
     * Reads the horizontal scale from the image's 3x3 matrix; the pinch test compares it before
     * and after.
     */
    static float scale(AMTouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Two pointers around the view's centre, spread from span `from` to span `to` in steps. */
    static void pinch(AMTouchImageView v, float from, float to) {
        // Both fingers stay on the view's horizontal centre line, placed symmetrically around its
        // centre.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0; pp[1].id = 1;
        pp[0].toolType = pp[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        // The first finger goes down alone at cx - from/2; coords with n=1 returns only that left
        // pointer.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, coords(cx, cy, from, 1), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger's index (1) is shifted into the action bits, so the event reads as
        // pointer 1 going down while pointer 0 stays down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pp, coords(cx, cy, from, 2), 0, 0, 1, 1, 0, 0, 0, 0));
        // Ten moves, 20 ms apart, grow the span linearly; with 200 to 450, step 1 gives 225 and
        // step 10 gives 450.
        for (int s = 1; s <= 10; s++) {
            float span = from + (to - from) * s / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * s, MotionEvent.ACTION_MOVE, 2, pp, coords(cx, cy, span, 2), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Pointer 1 lifts at t+300, after the last move at t+210; pointer 0 then lifts at t+310 to
        // end the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pp, coords(cx, cy, to, 2), 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 1, pp, coords(cx, cy, to, 1), 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static MotionEvent.PointerCoords[] coords(float cx, float cy, float span, int n) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            c[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at cx - span/2 and pointer 1 at cx + span/2, so the distance between
            // them equals span.
            c[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            c[i].y = cy;
            c[i].pressure = c[i].size = 1;
        }
        return c;
    }

    /** The intent the ShareActionProvider of the figures menu would send. */
    static Intent shareIntent(Activity figures) throws Exception {
        // ActivityChooserModel is not public appcompat API, so the class and its methods are
        // reached by reflection with setAccessible.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        java.lang.reflect.Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        // The static get returns the model for the default share history file, which
        // ShareActionProvider uses unless told otherwise; getIntent then returns the intent the
        // menu's provider was given.
        Object m = get.invoke(null, figures, androidx.appcompat.widget.ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        java.lang.reflect.Method intent = model.getDeclaredMethod("getIntent");
        intent.setAccessible(true);
        return (Intent) intent.invoke(m);
    }
}
