package com.evnotra.ammoshell.utils;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Accepts hex with or without '#'. Malformed input makes Color.parseColor throw
     * IllegalArgumentException.
     */
    public static int parseColor(String color){
       final String rgbColor = color.replace("#", "");
        if(rgbColor.length() == 3){
            return Color.parseColor(String.format("#%s%s", rgbColor, rgbColor));
        }
        else{
            return Color.parseColor(String.format("#%s", rgbColor));
        }
    }
}
