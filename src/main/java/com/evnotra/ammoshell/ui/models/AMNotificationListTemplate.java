/*
 * Serializable pairing of a display time span with notification views grouped as a list of lists;
 * both values are stored as passed.
 */
package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;
import java.util.List;

public class AMNotificationListTemplate implements Serializable{
    private DisplayInTimespan displayInTimespan;
    /**
     * Each inner list is one group of AMNotificationView entries, and the getter returns every
     * group, not just the first.
     */
    private List<List<AMNotificationView>> items;

    public AMNotificationListTemplate(DisplayInTimespan displayInTimespan, List<List<AMNotificationView>> items) {
        this.displayInTimespan = displayInTimespan;
        this.items = items;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }

    public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
        this.displayInTimespan = displayInTimespan;
    }

    public List<List<AMNotificationView>> getItems() {
        return items;
    }

    public void setItems(List<List<AMNotificationView>> items) {
        this.items = items;
    }
}
