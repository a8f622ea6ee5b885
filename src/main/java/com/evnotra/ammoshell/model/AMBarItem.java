/*
 * Bar item configuration whose equality and hash code depend only on the screen field.
 */
package com.evnotra.ammoshell.model;

public class AMBarItem extends AMModel {
    public String title;
    public String icon;
    public String selectedIcon;
    public String screen;
    public String emailToAddress;
    public String __disabled;
    public boolean modal;
    public String type;
    public boolean asImage;
    public float cornerRadius;
    public String backgroundColor;
    public String titleColor;
    public AMActionItem[] actions;
    public AMBarItemEvent event;

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if(!(o instanceof AMBarItem)) return false;
        AMBarItem b = (AMBarItem)o;
        // Items are equal when their screen strings match; screen must be non-null on this item.
        // hashCode uses the same field, so equal items hash alike.
        return screen.equals(b.screen);
    }

    @Override
    public int hashCode() {
        return screen.hashCode();
    }
}
