/*
 * Builds the list adapter for a feed screen from only the sections that should be shown, keeping
 * their original order, and hands them to ChestFeedListAdapter. A null section list yields an
 * adapter with no rows.
 */
package com.evnotra.aao.ui.main.view;

import android.content.Context;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.adapter.AMAbstractListAdapter;
import com.evnotra.ammoshell.wrapper.AMContentWrapper;

import java.util.ArrayList;
import java.util.List;

final class ChestFeedContentWrapper
        extends AMContentWrapper<AMContent<List<AMFeedSection>>> {

    @Override
    public AMAbstractListAdapter wrapAdapter(Context context, AMContent<List<AMFeedSection>> contentModel) {
        List<AMFeedSection> visibleSections = new ArrayList<>();
        List<AMFeedSection> sections = contentModel.sections;
        if (sections != null) {
            for (AMFeedSection feedSection : sections) {
                // Null, hidden and temporarily hidden sections are dropped. A remaining section is
                // kept only if it has inline data, an SQL query or a data src, or is flagged to
                // stay visible when empty.
                if (feedSection == null
                        || feedSection.isHidden
                        || feedSection.isHiddenTemporarily)
                    continue;

                if (feedSection.keepVisibleIfEmpty
                        || feedSection.data != null
                        || feedSection.sqlQuery != null
                        || feedSection.dataSrc != null) {
                    visibleSections.add(feedSection);
                }
            }
        }
        return new ChestFeedListAdapter(context, visibleSections);
    }
}
