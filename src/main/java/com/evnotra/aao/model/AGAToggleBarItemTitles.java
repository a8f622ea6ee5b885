/*
 * Titles for a toggle item: the initial title and the two toggled ones.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;

public class AGAToggleBarItemTitles extends AMModel {
    public String initial;
    public String toggleOne;
    public String toggleTwo;
}
