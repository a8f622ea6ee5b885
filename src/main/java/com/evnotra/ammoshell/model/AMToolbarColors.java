/*
 * Toolbar colors for background, icon and text, as strings.
 */
package com.evnotra.ammoshell.model;

public class AMToolbarColors extends AMModel {

    public String background;
    public String icon;
    public String text;
}
