/*
 * Looks up per-question answer tallies in qaAnswerTally and converts them to AMAnswerTally. A
 * single lazily built instance keeps an LRU cache of up to 100 raw rows keyed by question id, so
 * repeated lookups skip the database.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import androidx.collection.LruCache;

import com.evnotra.ammoshell.model.AMAnswerTally;

import java.util.HashMap;

public class ChestTallyEndpoint extends ChestAbstractEndpoint {

    private static ChestTallyEndpoint instance;
    private LruCache<String, HashMap<String, Object>> cache;

    public static ChestTallyEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestTallyEndpoint(context.getApplicationContext());
        }

        return instance;
    }

    private ChestTallyEndpoint(Context context) {
        super(context);

        cache = new LruCache<>(100);
    }

    public AMAnswerTally getTallyById(String questionID) {
        if (cache.get(questionID) != null) {
            return AMAnswerTally.fromMap(cache.get(questionID));
        }

        // Single quotes in the id are doubled so the value stays inside the SQL string literal.
        HashMap<String, Object> resultSet = callLastObjectSync(String.format("SELECT * FROM qaAnswerTally WHERE question_id = '%s'", questionID.replace("'", "''")));

        if (resultSet == null) {
            // A missing row is cached as an empty map, so later lookups for a question without a
            // tally also skip the query; a new AMAnswerTally is built from the cached map on every
            // call.
            resultSet = new HashMap<>();
        }

        cache.put(questionID, resultSet);

        return AMAnswerTally.fromMap(resultSet);
    }

}
