/*
 * Result style for a rationale: an icon and a background colour for correct outcomes and for
 * incorrect ones.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;

public class AGARationaleResultStyle extends AMItemStyle {
    public String correctIcon;
    public String incorrectIcon;

    public String correctBackgroundColor;
    public String incorrectBackgroundColor;
}
