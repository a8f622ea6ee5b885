/*
 * Item for a detail view, carrying its collection ID, topics and rationale style.
 */
package com.evnotra.aao.model;

public class AGADetailItem extends AGAItem {
    public String collectionID;
    public String topics;
    public AGARationaleStyle rationaleStyle;
}
