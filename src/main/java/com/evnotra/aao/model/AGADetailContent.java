/*
 * Content block for a detail view, typed by its section list, which adds the exam ID, the detail
 * item shown and a content type.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMModel;

import java.util.List;

public class AGADetailContent<Section extends List<? extends AMModel>> extends AMContent<Section> {
    public String examID;
    public AGADetailItem detailItem;
    public String contentType;
}
