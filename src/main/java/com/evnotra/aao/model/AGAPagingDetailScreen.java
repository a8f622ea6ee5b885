/*
 * Paging detail screen over list sections, whose content array yields detail content, with a plain
 * header and a footer of the paging type.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMScreen;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AGAPagingDetailScreen extends AMScreen<List<AMListSection>, AGAPagingDetailsContentArray> {
    public AMHeaderFooter header;

    /**
     * The footer is declared with the paging footer type, so gson fills its buttons when it parses
     * the "footer" key.
     */
    @SerializedName("footer")
    public AGAPagingDetailFooter footer;

    @Override
    public AMHeaderFooter getHeader() {
        return header;
    }

    /**
     * Returns the typed footer widened to the base header-footer type, in the same way that
     * getHeader returns the header field.
     */
    @Override
    public AMHeaderFooter getFooter() {
        return footer;
    }
}
