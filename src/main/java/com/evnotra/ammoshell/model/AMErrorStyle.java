/*
 * Font size, color and font type used to style error text.
 */
package com.evnotra.ammoshell.model;

public class AMErrorStyle extends AMModel {
    public float fontSize;
    public String color;
    public String fontType;
}
