/*
 * Section of profile items grouped as a list of lists with a display time span. The no-argument
 * constructor starts with a new time span and an empty outer list.
 */
package com.evnotra.ammoshell.ui.models;

import java.util.ArrayList;
import java.util.List;

public class AMPersonsListSection {
    private DisplayInTimespan displayInTimespan;
    private List<List<AMProfileItem>> items;

    public AMPersonsListSection() {
        this.displayInTimespan = new DisplayInTimespan();
        this.items = new ArrayList<List<AMProfileItem>>();
    }

    public AMPersonsListSection(DisplayInTimespan displayInTimespan, List<List<AMProfileItem>> items) {
        this.displayInTimespan = displayInTimespan;
        this.items = items;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }

    public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
        this.displayInTimespan = displayInTimespan;
    }


    /**
     * Returns only the first inner list; on a section built with the no-argument constructor this
     * throws IndexOutOfBoundsException, because nothing here adds to that list.
     */
    public List<AMProfileItem> getItems() {
        return items.get(0);
    }

}
