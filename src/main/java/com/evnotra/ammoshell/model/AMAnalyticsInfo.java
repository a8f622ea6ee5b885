package com.evnotra.ammoshell.model;

import java.util.HashMap;

public class AMAnalyticsInfo extends AMModel {
    public HashMap<String, Object> parameters;
    public String _id;
    public String scope;//Properties scope
    public String sourceId;
    public String sourceName;
    /**
     * Kept as raw text; no date parsing happens in this model.
     */
    public String occurredAt;//When the action was performed
    public String type;//Action type
    public String title;
    public String advertisingID;
}
