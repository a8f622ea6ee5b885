/*
 * Serializable holder for a list of text views; the constructor and setter keep the given list
 * itself, not a copy.
 */
package com.evnotra.ammoshell.model;

import java.io.Serializable;
import java.util.List;

public class AMTextViewTemplate implements Serializable {

    private List<AMTextView> items;

    public AMTextViewTemplate(List<AMTextView> items) {
        this.items = items;
    }

    public List<AMTextView> getItems() {
        return items;
    }

    public void setItems(List<AMTextView> items) {
        this.items = items;
    }
}
