/*
 * Builds and caches an SQLite full-text search over questions for one product, optionally narrowed
 * to one collection, and supplies the matching bind values. The base class calls getQuery and
 * getParams each time it creates a cursor loader. getQuery assembles the SQL from fixed fragments
 * and the set ids on the first call, then reuses it. Questions in the given sets sort ahead of the
 * rest.
 */
package com.evnotra.aao.ui.activity.fts;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * The Class CollectionSearchProvider.
 */
public final class CollectionSearchProvider extends AbstractSearchProvider
{
    private final static String SELECT = "SELECT\n" +
            "      fts._id\n" +
            "    , qa.collection_id\n" +
            "    , qa.compactAnswers\n" +
            "    , qa.icon\n" +
            "    , qa.imageCount\n" +
            "    , qa.itemType\n" +
            "    , qa.number\n" +
            "    , cl.product_id\n" +
            "    , fts.questionBody\n" +
            "    , fts.title\n" +
            "    , qa.rationaleBody\n" +
            "    , qa.set_id\n" +
            "    , snippet(qaQuestion_fts, '<u>', '</u>', '<b>...</b>', 1, 10) AS highlight_body\n" +
            "    , snippet(qaQuestion_fts, '<u>', '</u>', '<b>...</b>', 2, 10) AS highlight_title\n" +
            "    , substr(offsets(qaQuestion_fts), 1, 1) AS rank\n" +
            "    , cl.title AS collection\n" +
            "    , st.title AS setTitle\n" +
            "    , st.position AS setPosition\n" +
            "    , st._id AS setId\n" +
            "    , (CASE WHEN quf._id IS NULL THEN 0 ELSE 1 END) AS isFavorite\n" +
            "    , qua.assessment\n" +
            "    , qua.isCorrect\n" +
            "    , qua.isCorrect AS answerResult" +
            "    , (CASE WHEN qun._id IS NULL THEN 0 ELSE 1 END) AS hasNotes\n";

    /**
     * setIds is inserted verbatim inside IN (...), so it must already be a list SQL accepts; for
     * example "3,7" yields IN (3,7), and rows in sets 3 or 7 get disabled 0.
     */
    private static final String SETS = ", (CASE WHEN qa.set_id IN (%s) THEN 0 ELSE 1 END) AS disabled\n";

    private static final String FROM = "FROM qaQuestion_fts fts\n" +
            "INNER JOIN qaQuestion qa ON qa._id = fts._id\n" +
            "INNER JOIN qaCollection cl ON cl._id = qa.collection_id\n" +
            "INNER JOIN qaQuestionSet st ON st._id = qa.set_id AND st.product_id = qa.product_id AND st.collection_id = qa.collection_id\n" +
            "LEFT JOIN qaUserFavorite quf ON quf.question_id = fts._id\n" +
            "LEFT JOIN qaUserAttempt qua ON qua.question_id = fts._id\n" +
            "LEFT JOIN qaUserNote qun ON qun.question_id = fts._id\n";

    /**
     * Three placeholders, bound in order as search text, product, collection; used when
     * collectionId is non-null.
     */
    private static final String SEARCH_COLLECTION_QUERY = "WHERE qaQuestion_fts MATCH ? AND cl.product_id = ? AND qa.collection_id = ?\n";

    /**
     * Two placeholders, search text then product; used when collectionId is null.
     */
    private static final String SEARCH_ALL_QUERY = "WHERE qaQuestion_fts MATCH ? AND cl.product_id = ?\n";

    /**
     * Ascending disabled puts rows in the given sets (0) before the others (1), then orders by the
     * same first character of offsets() that is selected as rank.
     */
    private static final String SEARCH_ORDER_BY = "ORDER BY disabled, substr(offsets(qaQuestion_fts), 1, 1) DESC";

    private final String collectionId;

    /**
     * Built on the first getQuery call; setIds and collectionId are final, so the cached text
     * stays valid for this instance.
     */
    private String query;

    /**
     * Creates a instance of <code>CollectionSearchProvider</code>.
     *
     * @param context      the context
     * @param dbHelper     the db helper
     * @param setIds       the questions sets identifiers
     * @param productId    the product identifier
     * @param collectionId the collection identifier
     */
    public CollectionSearchProvider(final Context context, final SQLiteAssetHelper dbHelper, final String setIds, final String productId, final String collectionId)
    {
        super(context, dbHelper, setIds, productId);
        this.collectionId = collectionId;
    }

    @Override
    protected String getQuery()
    {
        if (query == null)
        {
            query = createQuery();
        }

        return query;
    }

    @Override
    protected String[] getParams(final String searchText)
    {
        // The array length must match the WHERE fragment chosen in createQuery; both branch on the
        // same collectionId null test.
        return collectionId != null
                ? new String[]{searchText, productId, collectionId}
                : new String[]{searchText, productId};
    }

    /**
     * Creates the query.
     *
     * @return the query
     */
    private String createQuery()
    {
        // The disabled column must be appended before FROM so that ORDER BY can refer to its
        // alias.
        final StringBuilder builder = new StringBuilder()
                .append(SELECT)
                .append(String.format(SETS, setIds))
                .append(FROM)
                .append(collectionId != null ? SEARCH_COLLECTION_QUERY : SEARCH_ALL_QUERY)
                .append(SEARCH_ORDER_BY);
        return builder.toString();
    }
}
