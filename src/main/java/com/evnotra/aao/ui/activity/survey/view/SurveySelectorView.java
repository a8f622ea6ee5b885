/*
 * A single-choice question whose options are toggle buttons, one per segment of the first item.
 * createAndAddButton builds each button through the overridable getButtonText, adjustLayoutParams,
 * getButtonContainerId and getButtonLayoutId. Subclasses can change labels, sizing and layouts
 * there without touching the selection logic. Answers are a list under itemName holding at most
 * one label.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveySelectorView extends SurveyItemView {

    private final List<ToggleButton> buttons = new ArrayList<ToggleButton>();
    /**
     * Set in setupChildrenViews before any button is created; createAndAddButton needs it.
     */
    private RadioGroup buttonGroup;

    public SurveySelectorView( final Context context ) {
        super( context );
    }

    public SurveySelectorView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public SurveySelectorView( final Context context, final AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    protected void setupChildrenViews( final Map<String, Object> result ) {
        final LayoutInflater inflater = LayoutInflater.from( getContext() );
        final List<Map<String, Object>> items = (List<Map<String, Object>>) result.get("items");
        final Map<String, Object> item = items.get( 0 );
        final List<Map<String, Object>> segments = (List<Map<String, Object>>) item.get("segments");
        // Found through the overridable id, so a subclass must return an id that exists in its own
        // layout.
        buttonGroup = (RadioGroup) findViewById(getButtonContainerId());
        for( Map<String, Object> segment : segments ) {
            createAndAddButton( inflater, segment );
        }
    }

    /**
     * Builds one option button: label, group membership, selection listener, then sizing.
     */
    protected void createAndAddButton( final LayoutInflater inflater, final Map<String, Object> segment ) {
        final ToggleButton button = (ToggleButton) inflater.inflate( getButtonLayoutId(), null );
        final String buttonText = getButtonText( segment );

        // All three setters get the same label, so ToggleButton keeps it instead of swapping in on
        // or off text when the state changes.
        button.setTextOn(buttonText);
        button.setTextOff(buttonText);
        button.setText( buttonText );

        // Added before adjustLayoutParams runs below, because the params are only assigned when
        // the view joins the group.
        buttonGroup.addView( button );
        buttons.add( button );

        button.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Every button is set, the tapped one included, so exactly one stays checked
                    // even when an already checked button is tapped.
                    for( ToggleButton otherButton : buttons ) {
                        otherButton.setChecked( otherButton == button );
                    }
                    notifyListener();
                }
            }
        );

        adjustLayoutParams( button );
    }

    protected String getButtonText( final Map<String, Object> segment ) {
        return segment.get("title").toString();
    }

    /**
     * By default each button gets an equal share of the row, using the LinearLayout params the
     * container assigned.
     */
    protected void adjustLayoutParams( final ToggleButton button ) {
        ((LinearLayout.LayoutParams)button.getLayoutParams()).weight = 1;
    }

    /**
     * Example: with "Yes" checked the result is {itemName: ["Yes"]}; with nothing checked it is
     * {itemName: []}.
     */
    @Override
    public Map<String, Object> getAnswers() {
        final Map<String, Object> answers = new HashMap<String, Object>();
        final List<String> answersList = new ArrayList<String>();
        answers.put(itemName, answersList);
        for( ToggleButton otherButton : buttons ) {
            if( otherButton.isChecked() ) {
                answersList.add(otherButton.getText().toString());
                break;
            }
        }
        return answers;
    }

    @Override
    protected void setAnswers( final Map<String, Object> answers ) {
        // Only the first stored answer is applied.
        final List<String> answersList = (List<String>) answers.get(itemName);
        if( answersList.isEmpty() ) {
            return;
        }
        // Matching uses exact label text. A stored label with no matching button leaves every
        // button unchecked, and the listener is not called.
        final String answer = answersList.get( 0 );
        for( ToggleButton button : buttons ) {
            final boolean containsAnswer = button.getText().toString().equals(answer);
            if( containsAnswer ) {
                button.setChecked(true);
                notifyListener();
                break;
            }
        }
    }

    /**
     * True as soon as any button is checked.
     */
    @Override
    protected boolean isValid() {
        for( ToggleButton button : buttons ) {
            if( button.isChecked() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Container id for the buttons; subclasses override it to use a different group.
     */
    protected int getButtonContainerId() {
        return R.id.survey_selector_group;
    }

    /**
     * Layout inflated for each button; its root must be a ToggleButton, because of the cast in
     * createAndAddButton.
     */
    protected int getButtonLayoutId() {
        return R.layout.view_survey_item_selector_button;
    }

}
