/*
 * Toolbar settings: its bar items and colors.
 */
package com.evnotra.ammoshell.model;

public class AMToolBar extends AMModel {

    public AMBarItem[] items;
    public AMToolbarColors colors;
}
