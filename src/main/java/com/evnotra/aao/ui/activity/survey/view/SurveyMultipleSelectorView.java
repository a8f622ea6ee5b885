/*
 * A checkbox question with single or multiple selection and an optional free-text "other" answer.
 * Items that have a title become SurveyCheckbox rows. A title-less item defines the other field:
 * its visibilityValuesInSection labels mark which rows mean other, and its name becomes an
 * alternative answer key. When an other row is checked, the text field is shown, and its text
 * replaces that row's label in the answers.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evnotra.aao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyMultipleSelectorView extends SurveyItemView {

    /**
     * Rows in the order they were built; getAnswers and the restore loop walk them in this order.
     */
    private final List<SurveyCheckbox> checkboxes = new ArrayList<SurveyCheckbox>();
    /**
     * Row labels that stand for the other choice, taken from the title-less item.
     */
    private final List<String> otherKeywords = new ArrayList<String>();
    /**
     * False unless the question map sets allowsMultipleSelection to true.
     */
    private boolean multipleSelect;
    private EditText otherText;
    /**
     * Stays null when no title-less item exists.
     */
    private String otherItemName;

    public SurveyMultipleSelectorView( final Context context ) {
        super( context );
    }

    public SurveyMultipleSelectorView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public SurveyMultipleSelectorView( final Context context, final AttributeSet attrs, final int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Example: "Bus" checked plus the other row with text "Bike" gives {itemName: ["Bus",
     * "Bike"]}. Only the other row checked gives {otherItemName: ["Bike"]}.
     */
    @Override
    protected Map<String, Object> getAnswers() {
        final Map<String, Object> answers = new HashMap<String, Object>();
        final List<Object> answersList = new ArrayList<Object>();
        boolean containsOther = false;
        for( SurveyCheckbox checkbox : checkboxes ) {
            if( checkbox.isChecked() ) {
                final String checkboxText = checkbox.getText();
                final boolean isOther = otherKeywords.contains(checkboxText);
                if( isOther ) {
                    // The typed text is recorded in place of the row's label.
                    answersList.add(otherText.getText().toString());
                    containsOther = true;
                } else {
                    answersList.add(checkboxText);
                }
            }
        }
        // A lone other answer goes under the other key; every other combination, including an
        // empty list, goes under itemName.
        if( answersList.size() == 1 && containsOther ) {
            answers.put(otherItemName, answersList);
        } else {
            answers.put(itemName, answersList);
        }
        return answers;
    }

    /**
     * Reads the itemName list when that key is present, otherwise the otherItemName list. The list
     * is changed in place below, so the caller's map changes too.
     */
    @Override
    protected void setAnswers( final Map<String, Object> answers ) {
        List<String> answersList = answers.containsKey(itemName) ? (List<String>) answers.get(itemName) : (List<String>) answers.get(otherItemName);
        if( answersList.isEmpty() ) {
            return;
        }
        for( SurveyCheckbox checkbox : checkboxes ) {
            final String checkboxText = checkbox.getText();
            // Matched labels are removed, so whatever is left afterwards is taken to be the
            // free-text other value.
            if( answersList.contains(checkboxText) ) {
                checkbox.setChecked(true);
                answersList.remove( checkboxText );
            }
        }
        // Only the first leftover entry becomes the other text.
        if( !answersList.isEmpty() ) {
            final String otherValue = answersList.get(0);
            // The first checkbox whose label is an "other" keyword is treated as the "other" box here.
            for( SurveyCheckbox otherCheckbox : checkboxes ) {
                if( otherKeywords.contains(otherCheckbox.getText()) ) {
                    otherCheckbox.setChecked(true);
                    break;
                }
            }
            otherText.setText(otherValue);
            otherText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupChildrenViews( final Map<String, Object> result ) {
        final LayoutInflater inflater = LayoutInflater.from( getContext() );
        final List<Map<String, Object>> items = (List<Map<String, Object>>) result.get("items");
        final RadioGroup checkboxGroup = (RadioGroup) findViewById( R.id.survey_checkbox_group );
        // If the key is missing, single selection is used.
        multipleSelect = result.containsKey("allowsMultipleSelection") ? (boolean) result.get("allowsMultipleSelection") : false;
        otherText = (EditText) findViewById( R.id.survey_item_other );
        for( Map<String, Object> item : items ) {
            // Title-less items set up the other field instead of a row. If there are several,
            // their keywords add up and the last one's name and placeholder are the ones kept.
            final boolean isNormalCheckbox = item.containsKey("title");
            if( isNormalCheckbox ) {
                final SurveyCheckbox checkbox = (SurveyCheckbox) inflater.inflate(R.layout.view_survey_item_checkbox, null);
                final String title = item.get("title").toString();
                checkbox.setText(title);
                checkboxGroup.addView(checkbox);
                checkboxes.add(checkbox);
                // This replaces the row-toggle listener that SurveyCheckbox installed during
                // setText, so every row click goes through CheckboxClickListener.
                checkbox.setOnClickListener( new CheckboxClickListener() );
            } else {
                // A missing placeholder falls back to a fixed English hint.
                final String placeHolder = item.containsKey("placeholder") ? item.get("placeholder").toString() : "Please specify...";
                otherKeywords.addAll((List<String>) item.get("visibilityValuesInSection"));
                otherItemName = item.get("name").toString();
                otherText.setHint(placeHolder);
            }
        }
        // Hides the separator under the last row. At least one titled item must exist, since an
        // empty list would make the index -1.
        checkboxes.get(checkboxes.size() - 1).hideSeparator();
    }

    @Override
    protected boolean isValid() {
        for( SurveyCheckbox checkbox : checkboxes ) {
            if( checkbox.isChecked() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the selection rule for a tapped row, then updates the other field and notifies the
     * listener.
     */
    private class CheckboxClickListener implements OnClickListener {

        @Override
        public void onClick( final View v ) {
            final SurveyCheckbox checkbox = (SurveyCheckbox) v;
            // Single select: the tapped row becomes the only checked one, and tapping it again
            // keeps it checked. Any other row that loses its selection hides its separator and the
            // text field.
            if( !multipleSelect ) {
                for( SurveyCheckbox otherCheckbox : checkboxes ) {
                    otherCheckbox.setChecked( otherCheckbox == checkbox );
                    if( otherCheckbox != checkbox && otherKeywords.contains(otherCheckbox.getText()) ) {
                        otherCheckbox.hideSeparator();
                        otherText.setVisibility( View.GONE );
                    }
                }
            } else {
                checkbox.toggle();
            }
            // Once the state has changed, an other row shows or hides its separator and the text
            // field to match its new checked state.
            final boolean isOther = otherKeywords.contains(checkbox.getText());
            if( isOther ) {
                if( checkbox.isChecked() ) {
                    checkbox.showSeparator();
                    otherText.setVisibility( View.VISIBLE );
                } else {
                    checkbox.hideSeparator();
                    otherText.setVisibility( View.GONE );
                }
            }
            notifyListener();
        }
    }

}
