/*
 * Serializable pairing of a display time span with a flat list of notification views, both stored
 * as passed with no null checks.
 */
package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;
import java.util.List;

public class AMNotificationTemplate implements Serializable {
    private DisplayInTimespan displayInTimespan;
    /**
     * The getter returns this same list, so edits made through it change the template.
     */
    private List<AMNotificationView> items;

    public AMNotificationTemplate(DisplayInTimespan displayInTimespan, List<AMNotificationView> items) {
        this.displayInTimespan = displayInTimespan;
        this.items = items;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }

    public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
        this.displayInTimespan = displayInTimespan;
    }

    public List<AMNotificationView> getItems() {
        return items;
    }

    public void setItems(List<AMNotificationView> items) {
        this.items = items;
    }
}
