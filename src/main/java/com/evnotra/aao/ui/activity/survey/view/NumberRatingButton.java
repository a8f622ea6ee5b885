/*
 * A toggle button whose label stays the same whether it is checked or not.
 */
package com.evnotra.aao.ui.activity.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public final class NumberRatingButton extends ToggleButton {

    public NumberRatingButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberRatingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberRatingButton(final Context context) {
        super( context );
    }

    /**
     * ToggleButton swaps its text for textOn or textOff on every state change. Setting all three
     * keeps a label such as "3" visible in both states.
     */
    public void setText( final String text ) {
        super.setText( text );
        setTextOn( text );
        setTextOff( text );
    }

}
