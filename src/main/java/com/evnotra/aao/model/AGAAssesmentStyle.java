/*
 * Groups three assessment choice styles in the left, middle and right positions on top of a base
 * item style.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;

public class AGAAssesmentStyle extends AMItemStyle {
    public AGAAssesmentItemStyle left;
    public AGAAssesmentItemStyle middle;
    public AGAAssesmentItemStyle right;
}
