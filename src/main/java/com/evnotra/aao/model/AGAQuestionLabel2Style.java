/*
 * Label values for the three knowledge levels: don't know, somewhat know and know.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;

public class AGAQuestionLabel2Style extends AMModel {
    public String dontKnow;
    public String somewhatKnow;
    public String know;
}
