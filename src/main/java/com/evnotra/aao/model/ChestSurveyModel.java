/*
 * Survey content over lists of generic models. It names its data provider and form, says whether
 * to reload when the form changes, and keeps untyped maps for header, footer and table-footer
 * styles, for the table and for peristence.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMModel;

import java.util.List;
import java.util.Map;

public final class ChestSurveyModel extends AMContent<List<AMModel>> {
    public String dataProviderName;
    public boolean reloadOnFormChange;
    public String formID;
    public Map<String, Object> footerStyle;
    public Map<String, Object> tableFooterStyle;
    public Map<String, Object> headerStyle;
    public Map<String, Object> peristence;
    public Map<String, Object> table;
}
