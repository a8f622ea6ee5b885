/*
 * Reads progress bar colors and margins from a map, and a missing margin becomes zero.
 */
package com.evnotra.ammoshell.model;

import java.util.Map;

public class AMProgressStyle extends AMModel {

    public String leftColor;
    public String middleColor;
    public String rightColor;
    public float marginRight;
    public float marginLeft;
    public float marginTop;
    public float marginBottom;

    public AMProgressStyle(Map<String, Object> userInfo) {
        this.leftColor = (String)userInfo.get("leftColor");
        this.middleColor = (String)userInfo.get("middleColor");
        this.rightColor = (String)userInfo.get("rightColor");
        // Each value is turned into text before parsing, so an Integer 12 gives 12.0 and a Double
        // 4.5 gives 4.5; a missing key gives "0", hence 0.0, and non-numeric text throws
        // NumberFormatException.
        this.marginRight = Float.valueOf((userInfo.get("marginRight") != null) ? userInfo.get("marginRight").toString() : "0");
        this.marginLeft = Float.valueOf((userInfo.get("marginLeft") != null) ? userInfo.get("marginLeft").toString() : "0");
        this.marginTop = Float.valueOf((userInfo.get("marginTop") != null) ? userInfo.get("marginTop").toString() : "0");
        this.marginBottom = Float.valueOf((userInfo.get("marginBottom") != null) ? userInfo.get("marginBottom").toString() : "0");
    }
}
