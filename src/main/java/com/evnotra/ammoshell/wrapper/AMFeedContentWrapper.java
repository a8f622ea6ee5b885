package com.evnotra.ammoshell.wrapper;

import android.content.Context;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.adapter.AMAbstractListAdapter;
import com.evnotra.ammoshell.ui.adapter.AMFeedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An AM content wrapper for feed content
 */
public class AMFeedContentWrapper extends AMContentWrapper<AMContent<List<AMFeedSection>>> {

    /**
     * Builds a new list instead of filtering content.sections, so the model keeps its hidden and
     * empty sections while the adapter sees only the visible ones, in their original order.
     */
    @Override
    public AMAbstractListAdapter wrapAdapter(Context context, AMContent<List<AMFeedSection>> content) {
        List<AMFeedSection> feedSections = new ArrayList<AMFeedSection>();

        /**
         * Note: if content.sections is null it still gets wrapped. The AMFeedListAdapter gets
         * passed a non-NULL (possibly empty) list.
         */
        if(content.sections != null) {
            for(AMFeedSection section : content.sections) {
                // add only sections that reference non-empty elements
                // and keep in mind that not all sections such as search or row divider has data, or SQL queries

                if(section != null && !section.isHidden && !section.isHiddenTemporarily) {

                    // A visible section is kept if it has data, a SQL query or a data source, or
                    // is marked keepVisibleIfEmpty; all others are dropped.
                    if(section.keepVisibleIfEmpty || section.data != null || section.sqlQuery != null || section.dataSrc != null) {

                        feedSections.add(section);
                    }

                }

            }
        }


        AMFeedListAdapter adapter = new AMFeedListAdapter(context, feedSections);
        return adapter;
    }
}
