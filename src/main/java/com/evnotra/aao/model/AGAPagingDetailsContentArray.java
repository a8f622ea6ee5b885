/*
 * Content array for the paging detail screen, holding detail content over list sections.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContentArray;
import com.evnotra.ammoshell.model.AMListSection;

import java.util.List;

public class AGAPagingDetailsContentArray extends AMContentArray<List<AMListSection>, AGADetailContent<List<AMListSection>>> {

    /**
     * Returns the first entry already typed as detail content, so callers need no cast, or null
     * when the array is empty.
     */
    public AGADetailContent<List<AMListSection>> getContent() {
        if (this.size() > 0) {
            return this.get(0);
        } else {
            return null;
        }
    }
}
