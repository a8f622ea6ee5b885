/*
 * Section holding a flat list of profile items and a display time span; when built without
 * arguments it starts with a new time span and an empty list.
 */
package com.evnotra.ammoshell.ui.models;

import java.util.ArrayList;
import java.util.List;

public class AMPersonsSection {
    private DisplayInTimespan displayInTimespan;
    private List<AMProfileItem> items;

    public AMPersonsSection() {
        this.displayInTimespan = new DisplayInTimespan();
        this.items = new ArrayList<AMProfileItem>();
    }

    public AMPersonsSection(DisplayInTimespan displayInTimespan, List<AMProfileItem> items) {
        this.displayInTimespan = displayInTimespan;
        this.items = items;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }

    public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
        this.displayInTimespan = displayInTimespan;
    }


    public List<AMProfileItem> getItems() {
        return items;
    }

    public void setItems(List<AMProfileItem> items) {
        this.items = items;
    }

    /**
     * Appends to the current list in place and keeps earlier items, unlike setItems, which swaps
     * the list; adding lists of 3 and then 2 items gives 5.
     */
    public void addItems(List<AMProfileItem> items) {
        this.items.addAll(items);
    }

}
