/*
 * A single-choice question shown as a row of mood buttons, one per segment in the first segment
 * row of the first item. A tap checks the tapped button, unchecks all the others, and reports
 * validity to the listener. Answers are a list under itemName holding at most one button label,
 * and they are restored by matching labels.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyMoodSelectorView extends SurveyItemView {

    private final List<MoodToggleButton> buttons = new ArrayList<MoodToggleButton>();

    public SurveyMoodSelectorView( final Context context ) {
        super( context );
    }

    public SurveyMoodSelectorView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public SurveyMoodSelectorView( final Context context, final AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    protected void setupChildrenViews( final Map<String, Object> result ) {
        final LayoutInflater inflater = LayoutInflater.from( getContext() );
        // Only items[0].segmentRows[0].segments is read, and any further items or rows are
        // ignored.
        final List<Map<String, Object>> items = (List<Map<String, Object>>) result.get("items");
        final Map<String, Object> item = items.get( 0 );
        final List<Map<String, Object>> segmentRows = (List<Map<String, Object>>) item.get("segmentRows");
        final Map<String, Object> segmentRow = segmentRows.get( 0 );
        final List<Map<String, Object>> segments = (List<Map<String, Object>>) segmentRow.get("segments");
        final RadioGroup buttonGroup = (RadioGroup) findViewById(R.id.survey_selector_group);
        for( Map<String, Object> segment : segments ) {
            // Inflated without a parent, so the button has no layout params until it is added to
            // the group below.
            final MoodToggleButton button = (MoodToggleButton) inflater.inflate( R.layout.view_survey_mood_button, null );
            final String buttonText = segment.get("title").toString();
            final String iconPath = segment.get("thumbnailSrc").toString();

            buttons.add(button);

            // setText comes first because it binds the button's child views, which setIconPath and
            // the colour setters use.
            button.setText(buttonText);
            button.setIconPath(iconPath);

            button.setDefaultColor(getResources().getColor(R.color.checkbox_normal));
            button.setSelectedColor(getResources().getColor(R.color.checkbox_checked));

            buttonGroup.addView( button );
            // Layout params exist only after addView. Weight 1 gives every button an equal share
            // of the row. The cast holds because RadioGroup.LayoutParams extends
            // LinearLayout.LayoutParams.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.weight = 1;
            button.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The loop also sets the tapped button's own state, so tapping a
                            // button that is already checked keeps it checked instead of turning
                            // it off.
                            for( MoodToggleButton otherButton : buttons ) {
                                otherButton.setChecked( otherButton == button );
                            }
                            notifyListener();
                        }
                    }
            );
        }
    }

    /**
     * Example: with "Happy" checked the result is {itemName: ["Happy"]}; with nothing checked it
     * is {itemName: []}.
     */
    @Override
    protected Map<String, Object> getAnswers() {
        final Map<String, Object> answers = new HashMap<String, Object>();
        final List<String> answersList = new ArrayList<String>();
        answers.put( itemName, answersList );
        for( MoodToggleButton button : buttons ) {
            if( button.isChecked() ) {
                answersList.add(button.getText());
                break;
            }
        }
        return answers;
    }

    /**
     * Each button whose label is in the list gets checked, and the listener is notified once per
     * match. Buttons that don't match are left as they are, not unchecked.
     */
    @Override
    protected void setAnswers( final Map<String, Object> answers ) {
        final List<String> answersList = (List<String>) answers.get(itemName);
        for( MoodToggleButton button : buttons ) {
            final boolean containsAnswer = answersList.contains(button.getText());
            if( containsAnswer ) {
                button.setChecked(true);
                notifyListener();
            }
        }
    }

    /**
     * True as soon as any button is checked.
     */
    @Override
    protected boolean isValid() {
        for( MoodToggleButton button : buttons ) {
            if( button.isChecked() ) {
                return true;
            }
        }
        return false;
    }
}
