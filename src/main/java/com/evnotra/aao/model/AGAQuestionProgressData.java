/*
 * Pairs a predicate string with a progress item used as a template.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMModel;

public class AGAQuestionProgressData extends AMModel {
    public String predicate;
    public AGAProgressItem progressItemTemplate;
}
