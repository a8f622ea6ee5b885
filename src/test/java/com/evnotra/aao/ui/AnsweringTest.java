package com.evnotra.aao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.evnotra.aao.ui.view.ChestQuestionPagingViewPagerItemView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.activity.ChestQuestionPagingActivity;
import com.evnotra.aao.ui.adapter.ChestDDSEPNativeListAdapter;
import com.evnotra.aao.ui.adapter.ChestQuestionNativeListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnsweringTest {

    /** Main screen -> AcademyQ tab -> the chapter's row: returns the question list screen. */
    static ChestQuestionListActivity openChapter(Activity main, String title) {
        AppRunner.waitFor(() -> com.melronex.bend.BendUser.getCurrentUser() != null);
        ListView drawer = main.findViewById(R.id.navigation_list);
        drawer.performItemClick(null, 2, 2);
        AppRunner.idle();
        ListView[] list = new ListView[1];
        AppRunner.waitFor(() -> {
            list[0] = findList(main.getWindow().getDecorView());
            return list[0] != null && list[0].getAdapter() instanceof ChestDDSEPNativeListAdapter && list[0].getAdapter().getCount() > 0;
        });
        ListAdapter adapter = list[0].getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle
                    && title.equals(((ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle) item).menu.title)) {
                adapter.getView(i, null, list[0]).performClick();
                return AppRunner.open(AppRunner.nextStarted());
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    static ListView findList(View v) {
        if (v instanceof ListView && v.getId() == R.id.activity_native_listview && v.isShown()) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static ChestQuestionPagingViewPagerItemView page(ChestQuestionPagingActivity pager, int position) {
        ViewPager vp = pager.findViewById(R.id.activity_question_paging_viewpager);
        return (ChestQuestionPagingViewPagerItemView) vp.findViewWithTag("shitty_hack_" + position);
    }

    /** What a real WebView does once the question HTML has rendered. */
    static void pageLoaded(ChestQuestionPagingViewPagerItemView page) {
        WebView question = page.findViewById(R.id.view_question_paging_viewpager_item_question_webview);
        shadowOf(question).performSuccessfulPageLoadClientCallbacks();
        AppRunner.idle();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppRunner.startServer();
        Activity main = AppRunner.launch(null);
        ChestQuestionListActivity list = openChapter(main, "Glaucoma");
        AppRunner.shot(list, "p4_list");
        ListView lv = list.findViewById(R.id.activity_native_listview);
        AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        ListAdapter a = lv.getAdapter();
        a.getView(2, null, lv).performClick();
        ChestQuestionPagingActivity pager = AppRunner.open(AppRunner.nextStarted());
        ChestQuestionPagingViewPagerItemView page = page(pager, 0);
        pageLoaded(page);
        AppRunner.shot(pager, "p4_pager");
        LinearLayout variants = page.findViewById(R.id.view_question_paging_viewpager_item_answer_variants);
        System.out.println("VARIANTS " + variants.getChildCount() + " user=" + com.melronex.bend.BendUser.getCurrentUser());
        variants.getChildAt(1).performClick();
        AppRunner.idle();
        AppRunner.shot(pager, "p4_selected");
        pager.findViewById(R.id.view_question_paging_footer_button).performClick();
        AppRunner.idle();
        Thread.sleep(400);
        AppRunner.idle();
        AppRunner.shot(pager, "p4_answered");
        WebView rationale = page.findViewById(R.id.view_question_paging_viewpager_item_answer_webview);
        System.out.println("RATIONALE " + shadowOf(rationale).getLastLoadData().data);
        System.out.println("ATTEMPTS " + com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint.getInstance(pager).existingUserAttempts());
    }
}
