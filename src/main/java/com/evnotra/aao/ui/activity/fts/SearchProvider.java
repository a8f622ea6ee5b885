package com.evnotra.aao.ui.activity.fts;

import com.evnotra.ammoshell.db.SQLiteCursorLoader;

/**
 * The Interface SearchProvider.
 */
public interface SearchProvider
{
    /**
     * Creates the cursor loader
     *
     * @param searchText the search text
     * @return the SQ lite cursor loader
     */
    SQLiteCursorLoader createCursorLoader(final String searchText);
}
