/*
 * Label style for an answer variant, adding a type and a selected-state font name.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMLabelStyle;

public class AGAAnswerVariantLabelStyle extends AMLabelStyle {
    public String type;
    public String selectedFontName;
}
