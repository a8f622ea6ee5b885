/*
 * Screen model for a feed list, typed with feed sections and a content array over those same
 * sections, which carries its own header and footer.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMContentArray;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.model.AMScreen;

import java.util.List;

public class AGAFeedListScreen extends AMScreen<List<AMFeedSection>, AMContentArray<List<AMFeedSection>, AMContent<List<AMFeedSection>>>> {
    public AMHeaderFooter header;
    public AMHeaderFooter footer;

    /**
     * Returns the header field exactly as set on this object, which is null when none was given;
     * getFooter below works the same way.
     */
    public AMHeaderFooter getHeader() {
        return header;
    }

    public AMHeaderFooter getFooter() {
        return footer;
    }
}
