/*
 * List of detail contents that a feed hands out one at a time.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContent;

import java.util.ArrayList;

public class AGAFeedContentArray extends ArrayList<AGADetailContent> {
    /**
     * Only the first entry is returned, and an empty list gives null, so callers must check for
     * null.
     */
    public AMContent getContent() {
        if (this.size() > 0) {
            return this.get(0);
        } else {
            return null;
        }
    }
}
