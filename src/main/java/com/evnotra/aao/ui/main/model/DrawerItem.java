/*
 * Immutable, serializable record of one navigation drawer entry: its label, its normal icon, an
 * optional icon for the checked state, and the AMContent it stands for. DrawerAdapter falls back
 * to the normal icon when the active one is null.
 */
package com.evnotra.aao.ui.main.model;

import com.evnotra.ammoshell.model.AMContent;

import java.io.Serializable;

public final class DrawerItem implements Serializable {

    private final String name;
    private final String icon;
    private final String activeIcon;
    private final AMContent content;

    public DrawerItem(String name, String icon, String activeIcon, AMContent content) {
        this.name = name;
        this.icon = icon;
        this.activeIcon = activeIcon;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public AMContent getContent() {
        return content;
    }
}
