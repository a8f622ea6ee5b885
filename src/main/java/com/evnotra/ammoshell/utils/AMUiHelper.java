/*
 * Applies window and text styling. One method switches an activity in or out of a fullscreen,
 * screen-on mode with dimmed system bars; the other copies an AMLabelStyle onto a TextView. For
 * each text property the primary style wins, then the fallback style, then a built-in default.
 * Colors and alignment are converted through AMJSONTypesConvertor.
 */
package com.evnotra.ammoshell.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnotra.ammoshell.model.AMLabelStyle;

public class AMUiHelper {

    /**
     * Edits the window's layout flags and passes them back to setAttributes, which applies the
     * change. Hiding adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the system bars with
     * SYSTEM_UI_FLAG_LOW_PROFILE; showing clears both flags.
     */
    public static void setVisibilityToActivityStatusBar(Activity activity, boolean visible){
        if(visible) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        else {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    /**
     * style must not be null, while fallbackStyle may be null. The defaults are a transparent
     * background, white text, size 14 and LEFT gravity.
     */
    public static void applyTextViewStyle(TextView textView, AMLabelStyle style, AMLabelStyle fallbackStyle) {
        // === Default values for styles
        int defaultTextColor = Color.WHITE;
        int textColor = 0;
        float fontSize = 14.0f;
        int gravity = Gravity.LEFT;
        int maxLines = 1;

        // === Background color
        if(style.backgroundColor != null){
            textView.setBackgroundColor(AMJSONTypesConvertor.getColor(style.backgroundColor));
        } else if(fallbackStyle != null && fallbackStyle.backgroundColor != null){
            textView.setBackgroundColor(AMJSONTypesConvertor.getColor(fallbackStyle.backgroundColor));
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
        }

        // === Text color
        if(style.color != null){
            textColor = AMJSONTypesConvertor.getColor(style.color);
        } else if (fallbackStyle != null && fallbackStyle.color != null) {
            textColor = AMJSONTypesConvertor.getColor(fallbackStyle.color);
        } else {
            textColor = defaultTextColor;
        }

        textView.setTextColor(textColor);
        // ColorStateList uses the first state set that matches. Not selected, or not enabled,
        // keeps the normal color, and the empty set catches everything else, which is a view that
        // is both selected and enabled. Only the primary style's selectedColor is read.
        if(style.selectedColor != null) {
            int selectedTextColor = AMJSONTypesConvertor.getColor(style.selectedColor);
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_selected},
                    new int[] { -android.R.attr.state_enabled},
                    new int[] {}
            };
            int[] colors = new int[] {
                    textColor,
                    textColor,
                    selectedTextColor
            };
            ColorStateList myList = new ColorStateList(states, colors);
            textView.setTextColor(myList);
        }

        // === Alignment
        if(style.textAlignment != null){
            gravity = AMJSONTypesConvertor.getTextViewGravity(style.textAlignment);
        } else if(fallbackStyle != null && fallbackStyle.textAlignment != null){
            gravity = AMJSONTypesConvertor.getTextViewGravity(fallbackStyle.textAlignment);
        }
        textView.setGravity(gravity);

        // === Number Of Lines
        if(style.maxNumberOfLines > 0){
            maxLines = style.maxNumberOfLines;
            textView.setMaxLines(maxLines);
        } else if(fallbackStyle != null && fallbackStyle.maxNumberOfLines > 0){
            maxLines = fallbackStyle.maxNumberOfLines;
            textView.setMaxLines(maxLines);
        } else {
            textView.setSingleLine(false);
        }

        // === Font and Font Size
        if(style.fontSize > 0){
            fontSize = style.fontSize;
            // setTextSize(float) reads the value in sp, so 14 means 14 sp.
            textView.setTextSize(fontSize);
        } else if(fallbackStyle != null && fallbackStyle.fontSize > 0){
            fontSize = fallbackStyle.fontSize;
            textView.setTextSize(fontSize);
        } else {
            textView.setTextSize(fontSize);
        }

        // Only a name that contains "bold", in any case, picks the bold style of the default
        // typeface. No font family is loaded, and the fallback style's fontName is not read.
        if(style.fontName != null) {
            if (style.fontName.toUpperCase().contains("BOLD")) {
                textView.setTypeface(null, Typeface.BOLD);
            } else {
                textView.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }
}
