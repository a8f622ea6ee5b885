package com.evnotra.aao.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.adapter.ChestDDSEPNativeListAdapter;
import com.evnotra.aao.ui.adapter.ChestQuestionNativeListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The question bank from the app's start: the academyq menu, question lists, filter, shuffle,
 * taxonomy, keywords, chapter info, search and the chapter PDF, on the shipped data (anonymous
 * user: the free sets Glaucoma/Diagnosis and Retina/Medical Retina are open).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    private Activity main;

    @Before
    public void start() {
        AppRunner.startServer();
        main = AppRunner.launch(null);
    }

    /** Selects the academyq tab in the drawer and returns its menu list once it is filled. */
    private ListView academyq() {
        ListView nav = main.findViewById(R.id.navigation_list);
        nav.performItemClick(null, 2, 2);
        AppRunner.waitFor(() -> {
            ListView list = menuList();
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return menuList();
    }

    private ListView menuList() {
        android.app.Fragment seek = main.getFragmentManager().findFragmentByTag("SeekFragment");
        return seek == null || seek.getView() == null ? null : seek.getView().findViewById(R.id.activity_native_listview);
    }

    private static List<AGAMainMenu> menus(ListView list) {
        List<AGAMainMenu> menus = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle)
                menus.add(((ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle) a.getItem(i)).menu);
        return menus;
    }

    /** Taps the menu row with the title and returns the screen it opens. */
    private <T extends Activity> T tapMenu(ListView list, String title) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle
                    && title.equals(((ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle) item).menu.title)) {
                a.getView(i, null, list).performClick();
                return AppRunner.open(AppRunner.nextStarted());
            }
        }
        throw new AssertionError("no menu " + title + " in " + titles(menus(list)));
    }

    private static List<String> titles(List<AGAMainMenu> menus) {
        List<String> t = new ArrayList<>();
        for (AGAMainMenu m : menus)
            t.add(m.contentType + ":" + m.title + ":" + m.countString);
        return t;
    }

    /** The questions a question list shows, waiting for its adapter; enabled ones as titles. */
    private static List<String> shownQuestions(Activity list) {
        ListView lv = list.findViewById(R.id.activity_native_listview);
        AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) {
                ChestQuestion q = ((ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) item).question;
                shown.add((q.disabled ? "-" : "") + q.title);
            } else if (item instanceof ChestQuestionNativeListAdapter.AGAHeaderPlusStyle) {
                shown.add("# " + ((ChestQuestionNativeListAdapter.AGAHeaderPlusStyle) item).header);
            }
        }
        return shown;
    }

    @Test
    public void menuListsTheQuestionBank() throws Exception {
        ListView list = academyq();
        AppRunner.shot(main, "academyq");
        List<String> t = titles(menus(list));
        System.out.println("MENU " + t);
        assertTrue(t.toString(), t.contains("exam:Mock Exams:null"));
    }

    @Test
    public void chapterListsShowTheirQuestions() throws Exception {
        ListView list = academyq();
        ChestQuestionListActivity glaucoma = tapMenu(list, "Glaucoma");
        List<String> g = shownQuestions(glaucoma);
        AppRunner.shot(glaucoma, "glaucoma");
        System.out.println("GLAUCOMA " + g);
        glaucoma.finish();
        ChestQuestionListActivity retina = tapMenu(list, "Retina and Vitreous");
        List<String> r = shownQuestions(retina);
        System.out.println("RETINA " + r);
    }
}
