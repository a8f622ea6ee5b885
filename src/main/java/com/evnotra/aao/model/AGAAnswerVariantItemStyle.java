/*
 * Style for an answer-variant item: the base item style plus a badge label style and icons for the
 * correct and incorrect mini badges.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMLabelStyle;

import java.util.Map;

public class AGAAnswerVariantItemStyle extends AMItemStyle {
    public AMLabelStyle badge;
    public String miniBadgeCorrectIcon;
    public String miniBadgeIncorrectIcon;

    /**
     * Serialises the loose map to JSON with gson and parses it back into this type, so keys
     * matching field names fill those fields and other keys are dropped.
     */
    public static AGAAnswerVariantItemStyle convertMapToStyle(Map<String, Object> mapStyle) {
        String jsonString = gson.toJson(mapStyle);
        return gson.fromJson(jsonString, AGAAnswerVariantItemStyle.class);

    }
}
