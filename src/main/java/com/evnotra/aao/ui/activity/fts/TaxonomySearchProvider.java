package com.evnotra.aao.ui.activity.fts;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * The Class TaxonomySearchProvider.
 */
public final class TaxonomySearchProvider extends AbstractSearchProvider
{
    /**
     * Holds two %s in order: the first becomes the product_id column, the second the topic whose
     * name is returned as collection. Both go in as quoted literals, not bound parameters. Ends
     * without a comma because SETS adds it.
     */
    private static final String SELECT = "SELECT \n" +
            "      fts._id\n" +
            "    , qa.collection_id\n" +
            "    , qa.compactAnswers\n" +
            "    , qa.icon\n" +
            "    , qa.imageCount\n" +
            "    , qa.itemType\n" +
            "    , qa.number\n" +
            "    , '%s' AS product_id\n" +
            "    , fts.questionBody\n" +
            "    , fts.title\n" +
            "    , qa.rationaleBody\n" +
            "    , qa.set_id\n" +
            "    , snippet(qaQuestion_fts, '<u>', '</u>', '<b>...</b>', 1, 10) AS highlight_body\n" +
            "    , snippet(qaQuestion_fts, '<u>', '</u>', '<b>...</b>', 2, 10) AS highlight_title\n" +
            "    , substr(offsets(qaQuestion_fts), 1, 1) AS rank\n" +
            "    , (SELECT name FROM qaTaxonomyTopic WHERE _id = '%s') AS collection\n" +
            "    , tt.name AS setTitle\n" +
            "    , tt.position AS setPosition\n" +
            "    , tt._id AS setId\n" +
            "    , (CASE WHEN quf._id IS NULL THEN 0 ELSE 1 END) AS isFavorite\n" +
            "    , qua.assessment\n" +
            "    , qua.isCorrect\n" +
            "    , qua.isCorrect AS answerResult\n" +
            "    , (CASE WHEN qun._id IS NULL THEN 0 ELSE 1 END) AS hasNotes\n";

    /**
     * setIds is pasted as raw comma-separated text, e.g. "3,7" gives IN (3,7). Listed sets get
     * disabled 0 and sort first.
     */
    private static final String SETS = "    , (CASE WHEN qa.set_id IN (%s) THEN 0 ELSE 1 END) AS disabled\n";

    /**
     * Binds three placeholders in order: search text, product, parent topic (matched as the
     * topic's parent or the topic itself). FILTER_TOPIC_ID may append a fourth.
     */
    private static final String FROM = "FROM qaQuestion_fts fts\n" +
            "INNER JOIN qaQuestion qa ON qa._id = fts._id\n" +
            "INNER JOIN qaTaxonomyTopicQuestion ttq ON ttq.question_id = qa._id\n" +
            "INNER JOIN qaTaxonomyTopicProduct ttp ON ttp.topicID = ttq.topic_id\n" +
            "INNER JOIN qaTaxonomyTopic tt ON tt._id = ttq.topic_id\n" +
            "INNER JOIN qaTaxonomy ta ON ta._id = tt.taxonomy_id\n" +
            "LEFT JOIN qaUserFavorite quf ON quf.question_id = fts._id\n" +
            "LEFT JOIN qaUserAttempt qua ON qua.question_id = fts._id\n" +
            "LEFT JOIN qaUserNote qun ON qun.question_id = fts._id\n" +
            "WHERE qaQuestion_fts MATCH ? AND ta.enabled = 1 AND ttp.productID = ? AND ? IN (tt.parent_id, tt._id)\n";

    private static final String FILTER_TOPIC_ID = "AND tt._id = ?\n";

    private static final String ORDER_BY = "ORDER BY disabled, substr(offsets(qaQuestion_fts), 1, 1) DESC";

    private final String topicId;

    private final String parentTopicId;

    private String query;

    /**
     * Creates a instance of <code>TaxonomySearchProvider</code>.
     *
     * @param context       the context
     * @param dbHelper      the db helper
     * @param setIds        the questions sets identifiers
     * @param productId     the product identifier
     * @param topicId       the topic identifier
     * @param parentTopicId the parent topic identifier
     */
    public TaxonomySearchProvider(final Context context, final SQLiteAssetHelper dbHelper, final String setIds, final String productId, final String topicId,
                                  final String parentTopicId)
    {
        super(context, dbHelper, setIds, productId);
        this.topicId = topicId;
        this.parentTopicId = parentTopicId;
    }

    @Override
    protected String getQuery()
    {
        // Built once and reused, since every input to createQuery is final.
        if (query == null)
        {
            query = createQuery();
        }

        return query;
    }

    @Override
    protected String[] getParams(final String searchText)
    {
        // With a parent, topicId fills the extra tt._id filter. Without one, topicId takes the
        // parent slot, so the search covers topicId itself and its child topics.
        return parentTopicId != null
                ? new String[]{searchText, productId, parentTopicId, topicId}
                : new String[]{searchText, productId, topicId};
    }

    /**
     * Creates the query.
     *
     * @return the query
     */
    private String createQuery()
    {
        // The ternary yields an Object[], which format receives as its whole varargs array. The
        // topic named in the collection column is the same id bound to the parent slot.
        final StringBuilder builder = new StringBuilder()
                .append(String.format(SELECT, parentTopicId != null ? new Object[]{productId, parentTopicId} : new Object[]{productId, topicId}))
                .append(String.format(SETS, setIds))
                .append(FROM)
                .append(parentTopicId != null ? FILTER_TOPIC_ID : "")
                .append(ORDER_BY);
        return builder.toString();
    }
}
