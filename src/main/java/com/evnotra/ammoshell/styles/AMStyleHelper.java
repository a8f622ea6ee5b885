/*
 * Copies a label style's font size, color and line limit onto a TextView, and treats a
 * maxNumberOfLines of 0 as one line.
 */
package com.evnotra.ammoshell.styles;

import android.widget.TextView;

import com.evnotra.ammoshell.model.AMLabelStyle;

public class AMStyleHelper {


    public AMStyleHelper() {

    }


    public static void setStyleForTextView (TextView textView, AMLabelStyle labelStyle) {
        textView.setTextSize(labelStyle.fontSize);
        textView.setTextColor(AMColorUtils.parseColor(labelStyle.color));
        int maxLines = labelStyle.maxNumberOfLines != 0 ? labelStyle.maxNumberOfLines : 1;
        textView.setMaxLines(maxLines);
    }


}
