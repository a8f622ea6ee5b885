/*
 * Tab bar settings: label and opacity flags, the tabs, and colors.
 */
package com.evnotra.ammoshell.model;

public class AMTabBar extends AMModel {

    public boolean opaqueTabs;
    public boolean discardLabels;
    public AMTab[] tabs;
    public AMTabColors colors;
}
