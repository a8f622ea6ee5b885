/*
 * Background, icon and text colors for the navigation bar, as strings.
 */
package com.evnotra.ammoshell.model;

public class AMNavbarColors extends AMModel {

    public String background;
    public String icons;
    public String text;
}
