/*
 * Converts style and template strings into Android values: hex colors into ARGB ints, dp, sp and
 * pt sizes into pixels, alignment names into Gravity flags, and {path} placeholders into values
 * from nested maps. Every method is static and keeps no state. convertValueByValuePath calls
 * getValueByPath to walk the map for each placeholder.
 */
package com.evnotra.ammoshell.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMJSONTypesConvertor {
    /**
     * The leading '#' is optional, and 3-digit shorthand is doubled digit by digit, so "#f80"
     * becomes "#ff8800" before Color.parseColor. An empty string or a lone "#" returns 0, which is
     * fully transparent.
     */
    public static int getColor(String colorString) {
        int color = 0;

        colorString = colorString.replaceAll("^#", "");

        if (colorString.length() == 3) {
            colorString = String.format("%s%s%s%s%s%s",
                    colorString.substring(0, 1),
                    colorString.substring(0, 1),
                    colorString.substring(1, 2),
                    colorString.substring(1, 2),
                    colorString.substring(2, 3),
                    colorString.substring(2, 3));
        }

        color = !TextUtils.isEmpty(colorString) ? Color.parseColor("#" + colorString) : 0;

        return color;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, so 15.5dp at
     * density 2.0 gives 31 px. The sp and pt variants below work the same way.
     */
    public static int getDimensionPXInDIP(Context context, float dimension) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources().getDisplayMetrics());
    }

    public static int getDimensionPXInSP(Context context, float dimension) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dimension, context.getResources().getDisplayMetrics());
    }

    public static int getDimensionPXInPT(Context context, float dimension) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, dimension, context.getResources().getDisplayMetrics());
    }

    // Maps a text alignment name to a TextView gravity; unknown values fall back to left.
    public static int getTextViewGravity(String value){
        int gravity = Gravity.LEFT;

        switch (value.toLowerCase()){
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "left":
            case "justified":
            case "natural":
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
        }

        return gravity;
    }

    /**
     * Each placeholder such as {a.b|c} is replaced by the value at the path before the first '|',
     * with every "item." removed. With context {price: 5}, "Cost {item.price}" becomes "Cost 5",
     * and a missing value becomes "". String.replace swaps every copy of a placeholder at once.
     */
    public static String convertValueByValuePath(HashMap<String, Object> context, String templateString) {
        String regex = "\\{[a-zA-Z._|]+\\}";
        String result = templateString;
        Pattern ptrn = Pattern.compile(regex);
        Matcher mtchr = ptrn.matcher(templateString);
        while (mtchr.find()) {
            String valuePath = mtchr.group(0);
            String realPath = valuePath.substring(1, valuePath.length() - 1);
            String[] pathComponents = realPath.split("\\|");
            Object rawValue = getValueByPath(context, pathComponents[0].replace("item.", ""));
            String value =  rawValue != null ? rawValue.toString(): null;
            String filter = null;
            if(pathComponents.length > 2){
                filter = pathComponents[1];
            }

            if(value == null){
                value = "";
            }

            result = result.replace(valuePath, value);
        }

        return result;
    }

    /**
     * Each dot-separated key goes one map level deeper, and a null level ends the walk, so a
     * missing key yields null. A non-map value met before the last key throws ClassCastException.
     */
    public static Object getValueByPath(HashMap<String, Object> context, String path) {
        Object value = context;
        String[] pathComponents = path.split("\\.");
        for (String keyInPath : pathComponents) {
            if(value == null) break;
            value = ((Map)value).get(keyInPath);
        }

        return value;
    }
}
