/*
 * A mood button that pairs an icon with a label and tints both with one of two colours, depending
 * on a plain checked flag. The icon and label child views are found by id in the button's own
 * inflated content, and only the text accessors bind them. Every method that recolours needs both
 * children already bound.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

public final class MoodToggleButton extends LinearLayout {

    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available here.
     */
    private final DrawableHelper drawableHelper = new DrawableHelper(getContext());
    private boolean checked = false;
    private int selectedColor;
    private int defaultColor;
    private ImageView iconView;
    private TextView textView;

    public MoodToggleButton(final Context context) {
        super( context );
    }

    public MoodToggleButton(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public MoodToggleButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both child views must already be bound, through getText or setText, because setStateColor
     * uses both of them.
     */
    public void setChecked( final boolean value ) {
        checked = value;
        setStateColor();
    }

    public boolean isChecked() {
        return checked;
    }

    public String getText() {
        if( textView == null ) {
            setupViews();
        }
        return textView.getText().toString();
    }

    public void setText( final String value ) {
        if( textView == null ) {
            setupViews();
        }
        textView.setText(value);
    }

    public void setDefaultColor( int color ) {
        this.defaultColor = color;
        setStateColor();
    }

    public void setSelectedColor( int color ) {
        this.selectedColor = color;
        setStateColor();
    }

    /**
     * SurveyMoodSelectorView calls setText before this, which is what binds iconView.
     */
    public void setIconPath( final String iconPath ) {
        iconView.setImageDrawable(drawableHelper.getIcon(iconPath));
        setStateColor();
    }

    /**
     * A colour whose setter has not run yet is 0, which Android treats as fully transparent.
     */
    private void setStateColor() {
        textView.setTextColor(checked ? selectedColor : defaultColor);
        iconView.setColorFilter(checked ? selectedColor : defaultColor);
    }

    /**
     * Only assigns the two fields, so running it again just rebinds the same children.
     */
    private void setupViews() {
        iconView = (ImageView) findViewById(R.id.survey_mood_icon);
        textView = (TextView) findViewById(R.id.survey_mood_text);
    }

}
