/*
 * Bar item that toggles, carrying the titles it shows in each state.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMBarItem;

public class AGAToggleBarItem extends AMBarItem {
    public AGAToggleBarItemTitles titles;
}
