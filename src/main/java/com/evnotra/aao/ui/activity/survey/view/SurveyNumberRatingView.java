/*
 * A rating question showing buttons numbered 1 to N, where N comes from numberOfRatings on the
 * first item. A tap checks the tapped button, unchecks the others, and reports validity. The
 * answer is the chosen number's text stored directly under itemName, not wrapped in a list.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evnotra.aao.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SurveyNumberRatingView extends SurveyItemView {

    private final List<NumberRatingButton> buttons = new ArrayList<NumberRatingButton>();

    public SurveyNumberRatingView( final Context context ) {
        super( context );
    }

    public SurveyNumberRatingView( final Context context, final AttributeSet attrs ) {
        super(context, attrs);
    }

    public SurveyNumberRatingView( final Context context, final AttributeSet attrs, final int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public void setupChildrenViews( final Map<String, Object> result ) {
        final LayoutInflater inflater = LayoutInflater.from( getContext() );
        final RadioGroup buttonGroup = (RadioGroup) findViewById(R.id.survey_number_rating_group);
        final List<Map<String, Object>> segments = (List<Map<String, Object>>) result.get("items");
        final Map<String, Object> segment = segments.get( 0 );
        // Parsed through BigDecimal so that 5 and 5.0 both work. intValue drops any fraction, so
        // 5.7 gives 5 buttons.
        final BigDecimal numberOfRatings = new BigDecimal( segment.get("numberOfRatings").toString() );
        final int numberOfRatingsInt = numberOfRatings.intValue();
        // Runs i from 1 to N inclusive: N of 5 gives labels "1" to "5", and N of zero or less
        // gives no buttons.
        for( int i = 1; i < numberOfRatingsInt + 1; ++i ) {
            final NumberRatingButton button = (NumberRatingButton) inflater.inflate(R.layout.view_survey_item_number_rating_button, null);
            // Added to the group before the margins are set, because layout params only exist
            // after addView. The margins of 4 are in pixels.
            buttonGroup.addView(button);
            buttons.add(button);
            // ""+i is a String, so NumberRatingButton's setText(String) overload is chosen and the
            // label stays in both states.
            button.setText(""+i);
            ((LinearLayout.LayoutParams)button.getLayoutParams()).leftMargin = 4;
            ((LinearLayout.LayoutParams)button.getLayoutParams()).rightMargin = 4;
            button.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick( final View v ) {
                        // Setting every button, including the tapped one, keeps exactly one
                        // checked, even when the tapped button was already on.
                        for( NumberRatingButton otherButton : buttons ) {
                            otherButton.setChecked( otherButton == button );
                        }
                        notifyListener();
                    }
                }
            );
        }
    }

    /**
     * Example: button "3" checked gives {itemName: "3"}; nothing checked gives an empty map.
     */
    @Override
    protected Map<String, Object> getAnswers() {
        final Map<String, Object> answers = new HashMap<String, Object>();
        for( NumberRatingButton button : buttons ) {
            if( button.isChecked() ) {
                answers.put(itemName, button.getText().toString());
                break;
            }
        }
        return answers;
    }

    /**
     * An empty map, meaning nothing was selected, leaves all buttons unchecked. Otherwise the
     * itemName value's text is matched against the labels, and at most one button gets checked.
     */
    @Override
    protected void setAnswers( final Map<String, Object> answers ) {
        if( answers.isEmpty() ) {
            return;
        }
        final String text = answers.get(itemName).toString();
        for( NumberRatingButton button : buttons ) {
            if( button.getText().toString().equals(text) ) {
                button.setChecked( true );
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
        for( NumberRatingButton button : buttons ) {
            if( button.isChecked() ) {
                return true;
            }
        }
        return false;
    }
}
