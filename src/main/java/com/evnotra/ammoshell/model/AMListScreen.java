/*
 * List screen whose content holds lists of AMListSection and which, unlike the AMScreen default,
 * returns its own header and footer fields.
 */
package com.evnotra.ammoshell.model;

import java.util.List;

public class AMListScreen extends AMScreen<List<AMListSection>, AMContentArray<List<AMListSection>, AMContent<List<AMListSection>>>> {

    public AMHeaderFooter footer;
    public AMHeaderFooter header;

    @Override
    public AMHeaderFooter getHeader() {
        return header;
    }

    @Override
    public AMHeaderFooter getFooter() {
        return footer;
    }
}
