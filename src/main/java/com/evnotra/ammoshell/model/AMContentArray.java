/*
 * List of content objects where getContent returns the first entry, or null when the list is
 * empty.
 */
package com.evnotra.ammoshell.model;

import java.util.ArrayList;
import java.util.List;

public class AMContentArray<Section extends List<? extends AMModel>, Content extends AMContent<Section>> extends ArrayList<Content> {

    public Content getContent() {
        if(size()>0) {
            return get(0);
        }

        return null;
    }
}
