package com.evnotra.ammoshell.styles;

import android.graphics.Color;

public class AMColorUtils {

    /**
     * Null gives opaque white. A three-character value such as "abc" is repeated whole as
     * "#abcabc", and any other length must already suit Color.parseColor.
     */
    public static int parseColor (String colorString) {
        if (colorString == null) {
            return 0xFFFFFFFF;
        } else {
            String colorStringFormated = colorString.replace("#", "");
            if (colorStringFormated.length() == 3) {
                return Color.parseColor(String.format("#%s%s", colorStringFormated, colorStringFormated));
            } else {
                return Color.parseColor(String.format("#%s", colorStringFormated));
            }
        }
    }
}
