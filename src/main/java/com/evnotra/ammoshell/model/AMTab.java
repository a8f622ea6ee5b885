/*
 * One tab: its name, normal and active icons, and target screen.
 */
package com.evnotra.ammoshell.model;

public class AMTab extends AMModel {

    public String name;
    public String icon;
    public String activeIcon;
    public String screen;
}
