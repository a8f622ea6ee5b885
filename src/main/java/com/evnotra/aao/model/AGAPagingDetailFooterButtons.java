/*
 * The footer's buttons: back, forward, favorites and note as plain bar items, plus one toggle item
 * that has its own titles.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMModel;

public class AGAPagingDetailFooterButtons extends AMModel {
    public AMBarItem backButton;
    public AMBarItem forwardButton;
    public AMBarItem favoritesButton;
    public AMBarItem noteButton;
    public AGAToggleBarItem toggleButton;
}
