/*
 * Serializable wrapper around a list of AMImageItem entries; the constructor and the setter store
 * the given list itself.
 */
package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;
import java.util.List;

public class AMImageTemplate implements Serializable {
    private List<AMImageItem> items;

    public AMImageTemplate(List<AMImageItem> items) {
        this.items = items;
    }

    public List<AMImageItem> getItems() {
        return items;
    }

    public void setItems(List<AMImageItem> items) {
        this.items = items;
    }
}
