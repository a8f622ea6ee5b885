/*
 * Describes a navigation bar: title text, font and image, whether the title becomes a search bar
 * or segments, bar items and colors.
 */
package com.evnotra.ammoshell.model;

public class AMNavBar extends AMModel{

    public Boolean titleImageAsTemplate;
    public String title;
    public String titleFontName;
    public String titleFontSize;
    public String titleImage;
    public boolean titleAsSearchbar;
    public boolean titleAsSegments;
    public AMBarItem[] leftItems;
    public AMBarItem[] rightItems;
    public AMNavbarColors colors;

}
