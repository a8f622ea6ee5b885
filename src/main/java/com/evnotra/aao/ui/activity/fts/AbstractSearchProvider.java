package com.evnotra.aao.ui.activity.fts;

import android.content.Context;

import com.evnotra.ammoshell.db.SQLiteCursorLoader;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * The Class AbstractSearchProvider.
 */
abstract class AbstractSearchProvider implements SearchProvider
{
    /**
     * Set identifiers
     */
    final String setIds;

    /**
     * The product identifier.
     */
    final String productId;

    private final SQLiteAssetHelper dbHelper;

    private final Context context;

    /**
     * Creates a instance of <code>AbstractSearchProvider</code>.
     *
     * @param context   the context
     * @param dbHelper  the db helper
     * @param setIds    the questions sets identifiers
     * @param productId the product identifier
     */
    AbstractSearchProvider(final Context context, final SQLiteAssetHelper dbHelper, final String setIds, final String productId)
    {
        this.dbHelper = dbHelper;
        this.context = context;
        this.setIds = setIds;
        this.productId = productId;
    }

    /**
     * Gets the query text.
     *
     * @return the query text
     */
    protected abstract String getQuery();

    /**
     * Gets the search query parameters.
     *
     * @param searchText the search text
     * @return the search parameters
     */
    protected abstract String[] getParams(final String searchText);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SQLiteCursorLoader createCursorLoader(final String searchText)
    {
        // The query and parameters are fetched again on every call. A subclass must return exactly
        // one value for each ? in its query, in the same order, or the loader's bind arguments
        // will not match the statement.
        return new SQLiteCursorLoader(context, dbHelper, getQuery(), getParams(searchText));
    }
}
