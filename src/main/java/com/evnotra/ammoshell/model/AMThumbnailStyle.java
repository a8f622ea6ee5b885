/*
 * Thumbnail settings: scale type, stroke color and width, size and margins, with sizes as floats.
 */
package com.evnotra.ammoshell.model;

public class AMThumbnailStyle extends AMModel {

    public String scaleType;
    public String strokeColor;
    public float strokeWidth;
    public float width;
    public float height;
    public float marginRight;
    public float marginLeft;
    public float marginTop;
    public float marginBottom;
}
