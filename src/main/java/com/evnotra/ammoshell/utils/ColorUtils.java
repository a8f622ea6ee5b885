/*
 * Parses a hex colour string with or without "#", expanding three-digit shorthand by doubling each
 * digit, so "#f0a" becomes "#ff00aa".
 */
package com.evnotra.ammoshell.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int parseColor(String color){
       final String rgbColor = color.replace("#", "");
        if(rgbColor.length() == 3){
            return Color.parseColor(String.format("#%1$c%1$c%2$c%2$c%3$c%3$c", rgbColor.charAt(0), rgbColor.charAt(1), rgbColor.charAt(2)));
        }
        else{
            return Color.parseColor(String.format("#%s", rgbColor));
        }
    }
}
