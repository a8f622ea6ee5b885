/*
 * Label values for a question marked favourite, with a note added, or both.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;

public class AGAQuestionLabel1Style extends AMModel {
    public String favorite;
    public String noteAdded;
    public String favoriteAndNoteAdded;
}
