/*
 * Rationale style that nests the styles for its variant, result, assessment choices, text body and
 * reference parts.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;

public class AGARationaleStyle extends AMItemStyle {
    public AMItemStyle variant;
    public AGARationaleResultStyle result;
    public AGAAssesmentStyle assessment;
    public AGATextBodyItemStyle body;
    public AMItemStyle reference;
}
