/*
 * Content array whose getContent returns its first element as notes content, or null when the
 * array is empty.
 */
package com.evnotra.ammoshell.model;

import java.util.List;

public class AMNotesContentArray extends AMContentArray<List<AMListSection>, AMNotesContent<List<AMListSection>>>{

    @Override
    public AMNotesContent<List<AMListSection>> getContent() {
        if (this.size() > 0)
            return (AMNotesContent)this.get(0);
        else
            return null;
    }
}
