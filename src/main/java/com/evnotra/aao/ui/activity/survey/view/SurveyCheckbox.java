/*
 * A row that acts as a checkbox: a label, an inner ToggleButton that holds the checked state, and
 * a separator line. The label colour follows the button state. Child views are bound lazily by id
 * on the first accessor call. That same binding installs a row click listener that toggles the
 * row.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnotra.aao.R;

public final class SurveyCheckbox extends RelativeLayout {

    private TextView textView;
    private ToggleButton button;
    private View separator;

    public SurveyCheckbox(final Context context) {
        super(context);
    }

    public SurveyCheckbox(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public SurveyCheckbox(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getText() {
        if( textView == null ) {
            setupViews();
        }
        return textView.getText().toString();
    }

    public void setText( final CharSequence value ) {
        if( textView == null ) {
            setupViews();
        }
        textView.setText(value);
    }

    public boolean isChecked() {
        if( button == null ) {
            setupViews();
        }
        return button.isChecked();
    }

    /**
     * Recolours the label afterwards; changing the inner button alone would leave the label colour
     * out of date.
     */
    public void setChecked( final boolean checked ) {
        if( button == null ) {
            setupViews();
        }
        button.setChecked( checked );
        checkStatus();
    }

    /**
     * INVISIBLE keeps the separator's space in the layout, unlike GONE.
     */
    public void hideSeparator() {
        if( separator == null ) {
            setupViews();
        }
        separator.setVisibility( View.INVISIBLE );
    }

    public void showSeparator() {
        if( separator == null ) {
            setupViews();
        }
        separator.setVisibility(View.VISIBLE);
    }

    /**
     * Needs setupViews to have run already. The row click listener meets this, since setupViews is
     * what installs it.
     */
    public void toggle() {
        button.toggle();
        checkStatus();
    }

    /**
     * Picks the checked or normal colour resource from the inner button's current state.
     */
    private void checkStatus() {
        if( button.isChecked() ) {
            textView.setTextColor( getResources().getColor(R.color.checkbox_checked) );
        } else {
            textView.setTextColor( getResources().getColor(R.color.checkbox_normal) );
        }
    }

    /**
     * Also registers the row-level click listener, so the row only toggles on tap after some
     * accessor has run. An owner that calls setOnClickListener later replaces this listener;
     * SurveyMultipleSelectorView does so right after setText.
     */
    private void setupViews() {
        textView = (TextView) findViewById( R.id.survey_checkbox_text );
        button = (ToggleButton) findViewById( R.id.survey_checkbox_button );
        separator = findViewById(R.id.survey_checkbox_separator);
        setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick( final View v ) {
                    toggle();
                }
            }
        );
    }

}
