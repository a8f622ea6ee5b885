package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of image cards of an AMMosaicCell (or AMPlainCell) widget, read by Gson.
 */
public class AMMosaicModel implements Serializable {

    private List<List<AMMosaicItem>> items = new ArrayList<>();

    public List<List<AMMosaicItem>> getItems() {
        return items;
    }

    /**
     * An image card with a title.
     */
    public static class AMMosaicItem extends AMImageItem {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
