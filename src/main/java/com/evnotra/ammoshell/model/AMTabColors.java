/*
 * Tab bar colors for background, icon and label, normal and active, as strings.
 */
package com.evnotra.ammoshell.model;

public class AMTabColors extends AMModel {

    public String background;
    public String icon;
    public String label;
    public String activeIcon;
    public String activeLabel;
    public String activeBackground;

}
