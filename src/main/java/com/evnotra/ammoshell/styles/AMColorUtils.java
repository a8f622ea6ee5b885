package com.evnotra.ammoshell.styles;

import android.graphics.Color;

public class AMColorUtils {

    /**
     * Null gives opaque white. A three-character value such as "abc" has each digit doubled as
     * "#aabbcc", and any other length must already suit Color.parseColor.
     */
    public static int parseColor (String colorString) {
        if (colorString == null) {
            return 0xFFFFFFFF;
        } else {
            String colorStringFormated = colorString.replace("#", "");
            if (colorStringFormated.length() == 3) {
                return Color.parseColor(String.format("#%1$c%1$c%2$c%2$c%3$c%3$c", colorStringFormated.charAt(0), colorStringFormated.charAt(1), colorStringFormated.charAt(2)));
            } else {
                return Color.parseColor(String.format("#%s", colorStringFormated));
            }
        }
    }
}
