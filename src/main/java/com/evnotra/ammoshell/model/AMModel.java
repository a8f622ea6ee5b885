/*
 * Base for the model classes: it carries userInfo and analytics, lets Jackson skip unknown JSON
 * properties, and holds one Gson instance for subclasses.
 */
package com.evnotra.ammoshell.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AMModel implements Serializable {
    public Map<String, Object> userInfo;
    public AMAnalyticsInfo analytics;

    /**
     * Copies the references, so both models share one userInfo map; a null argument throws.
     */
    public AMModel(AMModel styleModel) {
        this.userInfo = styleModel.userInfo;
        this.analytics = styleModel.analytics;
    }

    public AMModel() {
    }

    protected static transient Gson gson = new GsonBuilder().create();
}
