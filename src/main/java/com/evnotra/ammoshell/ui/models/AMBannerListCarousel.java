/*
 * Stores banner items as a list of lists with a display time span, but its getter exposes only the
 * first inner list.
 */
package com.evnotra.ammoshell.ui.models;

import java.util.ArrayList;
import java.util.List;

public class AMBannerListCarousel {

    private List<List<AMBannerCarouselItem>> items;
    private DisplayInTimespan displayInTimespan;

    public AMBannerListCarousel(){
        items = new ArrayList<List<AMBannerCarouselItem>>();
    }

    public AMBannerListCarousel(List<List<AMBannerCarouselItem>> items){
        this.items = items;
    }

    /**
     * Returns the inner list at index 0; an empty outer list, as the no-argument constructor
     * creates, makes get throw IndexOutOfBoundsException.
     */
    public List<AMBannerCarouselItem> getItems() {
        return items.get(0);
    }

    public void setItems(List<List<AMBannerCarouselItem>> items) {
        this.items = items;
    }

    /**
     * Empties the outer list and adds the given inner lists, keeping the same outer list object.
     */
    public void addItems(List<List<AMBannerCarouselItem>> items) {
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
