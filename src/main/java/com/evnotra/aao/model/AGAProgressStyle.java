/*
 * Colours and margins for a three-part progress bar, read from a map.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;

import java.util.Map;

public class AGAProgressStyle extends AMModel {

    public String leftColor;
    public String middleColor;
    public String rightColor;

    public float marginRight;
    public float marginLeft;
    public float marginTop;
    public float marginBottom;

    /**
     * The map must not be null. The colours are cast to String and stay null when their keys are
     * absent.
     */
    public AGAProgressStyle(Map<String, Object> map) {

        this.leftColor = (String) map.get("leftColor");
        this.middleColor = (String) map.get("middleColor");
        this.rightColor = (String) map.get("rightColor");

        // Each margin is parsed from its text form, so 12, 12.5 or "12" all work. A missing key
        // gives 0, and text that is not a number throws NumberFormatException.
        this.marginRight = Float.valueOf(map.get("marginRight") != null ? map.get("marginRight").toString() : "0");
        this.marginLeft = Float.valueOf(map.get("marginLeft") != null ? map.get("marginLeft").toString() : "0");
        this.marginTop = Float.valueOf(map.get("marginTop") != null ? map.get("marginTop").toString() : "0");
        this.marginBottom = Float.valueOf(map.get("marginBottom") != null ? map.get("marginBottom").toString() : "0");
    }
}
