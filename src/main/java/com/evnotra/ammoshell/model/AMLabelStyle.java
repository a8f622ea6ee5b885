/*
 * Text label style: font, colors, margins, line limit, icon and alignment.
 */
package com.evnotra.ammoshell.model;

import java.util.Map;

public class AMLabelStyle extends AMModel {
    public String fontName;
    public float fontSize;
    public String fontType;
    public String color;
    public String selectedColor;
    public String backgroundColor;
    public String selectedBackgroundColor;
    public int maxNumberOfLines;
    public float marginRight;
    public float marginLeft;
    public float marginTop;
    public float marginBottom;
    public String size;
    public String iconPath;
    public String textAlignment;

    /**
     * Turns a loose map into a typed style by writing it to JSON with the shared gson and parsing
     * it back, so map keys must match field names.
     */
    static public AMLabelStyle convertMapToStyle(Map<String, Object> map) {
        String json = gson.toJson(map);

        AMLabelStyle m = gson.fromJson(json, AMLabelStyle.class);

        return m;
    }
}
