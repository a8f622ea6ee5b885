package com.evnotra.aao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.survey.ChestSurveyActivity;
import com.evnotra.aao.ui.activity.survey.view.SurveyMoodSelectorView;
import com.evnotra.aao.ui.activity.survey.view.SurveyMultipleSelectorView;
import com.evnotra.aao.ui.activity.survey.view.SurveyNumberRatingView;
import com.evnotra.aao.ui.activity.survey.view.SurveySelectorView;
import com.evnotra.aao.ui.activity.survey.view.SurveyTextView;
import com.evnotra.aao.ui.activity.survey.view.SurveyWheelPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import bendserver.BendServer;

/** The member survey (issue 16), opened from the home feed's survey banner. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        AppRunner.startServer();
        AppRunner.bootDevice();
    }

    @Test
    public void surveyWithEachItemTypeIsFilledAndSubmitted() throws Exception {
        ChestSurveyActivity activity = AppRunner.open(surveyFromHomeBanner());
        assertEquals("Member Survey", activity.getSupportActionBar().getTitle());
        ViewGroup items = activity.findViewById(R.id.survey_container);
        assertEquals(List.of(SurveyNumberRatingView.class, SurveySelectorView.class, SurveyMoodSelectorView.class,
                SurveyMultipleSelectorView.class, SurveyWheelPickerView.class, SurveyTextView.class),
                List.of(0, 1, 2, 3, 4, 5).stream().map(i -> items.getChildAt(i).getClass()).collect(Collectors.toList()));
        fill(items);
        AppRunner.shot(activity, "survey_filled");

        activity.findViewById(R.id.survey_submit_button).performClick();
        AppRunner.waitClock(activity::isFinishing);
        List<Map<String, Object>> forms = BendServer.documents("surveyForm");
        assertEquals(1, forms.size());
        assertEquals("5a1f3c9e8b7d4e2f00000e51", forms.get(0).get("formID"));
        assertEquals("[{question=How would you rate the app overall?, answers={overallRating=4}}, "
                + "{question=What is your current training level?, answers={trainingLevel=[Fellow]}}, "
                + "{question=How do you feel about your board preparation?, answers={preparationMood=[Ready]}}, "
                + "{question=Which areas should get more questions?, answers={moreQuestions=[Retina, Oculoplastics]}}, "
                + "{question=When is your board examination?, answers={examDate=Next spring}}, "
                + "{question=Any other comments?, answers={comments=More image questions, please.}}]",
                forms.get(0).get("formValues").toString());
    }

    @Test
    public void reopenedSurveyRestoresItsDraft() {
        Intent intent = surveyFromHomeBanner();
        ActivityController<ChestSurveyActivity> first = Robolectric.buildActivity(ChestSurveyActivity.class, intent).setup();
        AppRunner.waitClock(() -> true);
        ViewGroup items = first.get().findViewById(R.id.survey_container);
        HomeScreensTest.tappable(items.getChildAt(0), "4").performClick();
        HomeScreensTest.tappable(items.getChildAt(1), "In practice").performClick();
        HomeScreensTest.tappable(items.getChildAt(2), "Ready").performClick();
        ((EditText) items.getChildAt(5).findViewById(R.id.survey_item_text)).setText("Draft comment");
        first.pause().stop().destroy();

        ChestSurveyActivity again = AppRunner.open(intent);
        ViewGroup restored = again.findViewById(R.id.survey_container);
        AppRunner.waitClock(() -> ((EditText) restored.getChildAt(5).findViewById(R.id.survey_item_text)).length() > 0);
        assertEquals("Draft comment", ((EditText) restored.getChildAt(5).findViewById(R.id.survey_item_text)).getText().toString());
        assertTrue(((android.widget.Checkable) HomeScreensTest.find(restored.getChildAt(1), "In practice")).isChecked());
        assertTrue(BendServer.documents("surveyForm").isEmpty());
        // the restored first three answers count: Submit sends the form
        again.findViewById(R.id.survey_submit_button).performClick();
        AppRunner.waitClock(again::isFinishing);
        assertEquals(1, BendServer.documents("surveyForm").size());
    }

    @Test
    public void submitStaysOffWhileARequiredAnswerIsMissing() {
        ChestSurveyActivity activity = AppRunner.open(surveyFromHomeBanner());
        ViewGroup items = activity.findViewById(R.id.survey_container);
        // The first question answered three times over, the second and third not at all.
        for (String rating : new String[] {"3", "4", "5"})
            HomeScreensTest.tappable(items.getChildAt(0), rating).performClick();
        activity.findViewById(R.id.survey_submit_button).performClick();
        AppRunner.waitClock(() -> true);
        AlertDialog alert = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals("Please answer at least the first 3 questions.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(BendServer.documents("surveyForm").isEmpty());

        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        HomeScreensTest.tappable(items.getChildAt(1), "Resident").performClick();
        HomeScreensTest.tappable(items.getChildAt(2), "Neutral").performClick();
        activity.findViewById(R.id.survey_submit_button).performClick();
        AppRunner.waitClock(activity::isFinishing);
        assertEquals(1, BendServer.documents("surveyForm").size());
    }

    /** Answers every question: rating 4, "Fellow", the "Ready" mood, Retina and Other (with text), the wheel's "Other" with text, and a comment. */
    static void fill(ViewGroup items) {
        HomeScreensTest.tappable(items.getChildAt(0), "4").performClick();
        HomeScreensTest.tappable(items.getChildAt(1), "Fellow").performClick();
        HomeScreensTest.tappable(items.getChildAt(2), "Ready").performClick();
        HomeScreensTest.tappable(items.getChildAt(3), "Retina").performClick();
        HomeScreensTest.tappable(items.getChildAt(3), "Other").performClick();
        ((EditText) items.getChildAt(3).findViewById(R.id.survey_item_other)).setText("Oculoplastics");
        View wheelItem = items.getChildAt(4);
        wheelItem.findViewById(R.id.survey_item_label).performClick();
        View wheel = wheelItem.findViewById(R.id.survey_item_wheel);
        for (int i = 0; i < 4; i++) {
            wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            for (int frame = 0; frame < 10; frame++) { // the display's frames that turn the wheel
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                wheel.computeScroll();
            }
        }
        ((EditText) wheelItem.findViewById(R.id.survey_item_other)).setText("Next spring");
        ((EditText) items.getChildAt(5).findViewById(R.id.survey_item_text)).setText("More image questions, please.");
    }

    /** Starts the app as the seeded "ammo" user and taps the home feed's survey banner. */
    static Intent surveyFromHomeBanner() {
        Activity main = HomeScreensTest.signedInStart();
        ListView list = HomeScreensTest.home(main);
        View banner = HomeScreensTest.row(list, 3);
        banner.findViewById(R.id.view_feed_bg_imageview).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(ChestSurveyActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
