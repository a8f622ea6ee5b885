/*
 * Colours for a question that is unattempted, answered correctly or answered incorrectly.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;

public class AGAQuestionStatusStyle extends AMModel {
    public String unattemptedColor;
    public String correctColor;
    public String incorrectColor;
}
