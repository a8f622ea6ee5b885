/*
 * Supplies chapter and topic lists for filtering, each row tagged with a contentType and limited
 * to the collections returned by the base class's getCollectionIds().
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class ChestFilterEndpoint extends ChestAbstractEndpoint {

    private static ChestFilterEndpoint instance;
    public static ChestFilterEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestFilterEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestFilterEndpoint(Context context) {
        super(context);
    }


    /**
     * Chapters are the qaCollection rows themselves, ordered by their position.
     */
    public List<HashMap<String, Object>> fetchChapters() {
        String query = String.format("SELECT _id AS _id, title, 'chapter' AS contentType FROM qaCollection WHERE _id IN (%s) " +
                "ORDER BY position ASC", getCollectionIds());
        return callSync(query);
    }

    public List<HashMap<String, Object>> fetchTopics() {
        // A topic's name serves as both _id and title. Topics are reached through the
        // qaCollectionTaxonomy links of the collections, so topics with the same name in two
        // linked taxonomies appear twice.
        String query = String.format("SELECT t.name AS _id, t.name AS title, 'topic' AS contentType FROM qaTaxonomyTopic t " +
                "WHERE taxonomy_id IN (SELECT taxonomy_id FROM qaCollectionTaxonomy WHERE collection_id IN (%s)) " +
                "ORDER BY position ASC", getCollectionIds());
        return callSync(query);
    }
}
