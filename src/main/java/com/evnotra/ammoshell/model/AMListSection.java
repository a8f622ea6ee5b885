/*
 * Describes one section of a list: header text, query inputs, item template and style, header and
 * footer heights, and a paging flag.
 */
package com.evnotra.ammoshell.model;

public class AMListSection extends AMModel {

    public String header;
    public String type;
    public String predicate;
    public String sqlQuery;
    public String itemStyle;
    public AMItem itemTemplate;
    public float headerHeight;
    public float footerHeight;

    public boolean detailsPagingEnabled;
    public String contentType;

    public float _cached_RowHeight;
}
