/*
 * Item style for one assessment choice: an icon, its tints when selected and deselected, and a
 * string value.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;

public class AGAAssesmentItemStyle extends AMItemStyle {
    public String icon;
    public String selectedIconTint;
    public String deselectedIconTint;
    public String stringValue;
}
