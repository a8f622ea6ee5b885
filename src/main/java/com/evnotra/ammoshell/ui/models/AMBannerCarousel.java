/*
 * Holds the banner items of a carousel together with the time span in which it is shown.
 */
package com.evnotra.ammoshell.ui.models;

import java.util.ArrayList;
import java.util.List;

public class AMBannerCarousel {
    private List<AMBannerCarouselItem> items;
    private DisplayInTimespan displayInTimespan;

    public AMBannerCarousel(){
        items = new ArrayList<AMBannerCarouselItem>();
    }

    /**
     * Keeps the caller's list itself, so later changes made by either side are seen by both.
     */
    public AMBannerCarousel(List<AMBannerCarouselItem> items){
        this.items = items;
    }

    public List<AMBannerCarouselItem> getItems() {
        return items;
    }

    public void setItems(List<AMBannerCarouselItem> items) {
        this.items = items;
    }

    /**
     * Replaces the contents in place rather than the reference, so a list obtained earlier from
     * getItems shows the new items.
     */
    public void addItems(List<AMBannerCarouselItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }

    public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
        this.displayInTimespan = displayInTimespan;
    }
}
