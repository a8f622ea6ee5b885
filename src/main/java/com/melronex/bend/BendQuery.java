package com.melronex.bend;

import androidx.annotation.NonNull;

import com.melronex.bend.utils.BendHttpUtils;
import com.melronex.bend.utils.BendJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to apply different parameters to the find call.
 */
public class BendQuery {

    private final String TAG = BendQuery.class.getSimpleName();


    /**
     * And and Or are only used by and() and or(); addCondition matches neither of them.
     */
    public enum BendOperation {
        Equals, LessThan, LessThanOrEquals, GreaterThan, GreaterThanOrEquals, NotEquals, In, Or, And, Exists
    }

    /**
     * Maps each field either to a plain value (Equals) or to an operator map such as {"$gt": 18}.
     * toQueryString serializes it as JSON.
     */
    private HashMap mQuery = new HashMap();
    private ArrayList<BendSorting> mSortings = new ArrayList<>();

    /**
     * Limit of the search, i.e.: 10: max. 10 rows returned, 0 => no limit
     */
    public int limit = 0;
    /**
     * Amount of row to skip, i.e.: 10: Skip the first 10 rows and return the next rows, 0 => nothing to skip
     */
    public int skip = 0;

    /**
     * Simple constructor to be used when there are more conditions to the query
     */
    public BendQuery() {
    }

    /**
     * Default constructor which applies a basic condition.
     *
     * @param key      Key of the condition.
     * @param operator Operator what the condition uses.
     * @param value    Value of the condition.
     */
    public BendQuery(@NonNull String key, @NonNull BendOperation operator, @NonNull Object value) {
        addCondition(key, operator, value);
    }

    /**
     * Constructor to be used when the query is already constructed(directly passing the hash map).
     *
     * @param query HashMap that represents the query.
     */
    public BendQuery(@NonNull HashMap query) {
        // The map is kept, not copied. Later addCondition calls write into the caller's map, and
        // the caller's own changes show up in this query.
        mQuery = query;
    }

    private BendQuery(@NonNull BendQuery firstCondition, @NonNull BendQuery secondCondition, @NonNull BendOperation operator) {
        String operatorEntity = null;
        if (operator == BendOperation.And) {
            operatorEntity = "$and";
        } else if (operator == BendOperation.Or) {
            operatorEntity = "$or";
        }

        // Only And and Or can join two queries; any other operation is rejected.
        if (operatorEntity == null) {
            throw new IllegalArgumentException("Not supported Bend Operation. Supported: [OR|AND].");
        }

        // The result holds references to both operands' maps, e.g. {"$or": [{"age": 18}, {"name":
        // "x"}]}. Their limit, skip and sortings are not carried over, so set these on the
        // combined query.
        mQuery.put(operatorEntity, new HashMap[]{firstCondition.mQuery, secondCondition.mQuery});
    }

    /**
     * Applies a condition on the query.
     *
     * @param key      Key of the condition.
     * @param operator Operator what the condition uses.
     * @param value    Value of the condition.
     * @return Builder with the new condition.
     */
    public @NonNull
    BendQuery addCondition(@NonNull String key, @NonNull BendOperation operator, @NonNull Object value) {
        // Each key holds one condition. Calling this again on the same key replaces the earlier
        // one, so LessThan and then GreaterThan on "age" leave only the GreaterThan.
        Map<String, Object> thisCondition = new HashMap<String, Object>();

        switch (operator) {
            case Equals:
                // Equals stores the raw value, with no operator map.
                mQuery.put(key, value);
                break;
            case LessThan:
                thisCondition.put("$lt", value);
                mQuery.put(key, thisCondition);
                break;
            case LessThanOrEquals:
                thisCondition.put("$lte", value);
                mQuery.put(key, thisCondition);
                break;
            case GreaterThan:
                thisCondition.put("$gt", value);
                mQuery.put(key, thisCondition);
                break;
            case GreaterThanOrEquals:
                thisCondition.put("$gte", value);
                mQuery.put(key, thisCondition);
                break;
            case NotEquals:
                thisCondition.put("$ne", value);
                mQuery.put(key, thisCondition);
                break;
            case In:
                thisCondition.put("$in", value);
                mQuery.put(key, thisCondition);
                break;
            case Exists:
                // The value is passed unchanged under "$exists".
                thisCondition.put("$exists", value);
                mQuery.put(key, thisCondition);
                break;
        }
        // And and Or match no case and leave the query unchanged.
        return this;
    }

    /**
     * Specify the fields to sort for and their direction.
     * <p/>
     * i.e.: query.addSorting(new BendSorting("age", BendSortingDirection.Asc)).addSorting(new BendSorting("name", BendSortingDirection.Asc))
     *
     * @param sorting BendSorting object that represents the sorting options for the field.
     * @return Builder with the new sorting condition.
     */
    public
    @NonNull BendQuery addSorting(@NonNull BendSorting sorting) {
        mSortings.add(sorting);
        return this;
    }

    /**
     * Applies an 'And' condition on the query with the current query being built.
     *
     * @param query Second condition to the 'And' condition.
     * @return Builder with the new 'And' condition.
     */
    public
    @NonNull BendQuery and(@NonNull BendQuery query) {
        // Returns a new query and leaves this builder's fields as they are. The new query shares
        // this builder's map, though, so later conditions added here also show up in it.
        return new BendQuery(this, query, BendOperation.And);
    }

    /**
     * Applies an 'Or' condition on the query with the current query being built.
     *
     * @param query Second condition to the 'Or' condition.
     * @return Builder with the new 'Or' condition.
     */
    public
    @NonNull BendQuery or(@NonNull BendQuery query) {

        return new BendQuery(this, query, BendOperation.Or);
    }

    /**
     * Applies an regular expression condition on the query.
     *
     * @param key     Field to search based on the regular expression.
     * @param pattern Regular expression to be used on to search.
     * @param options Regular expression parameters.
     * @return Builder with the new regular expression.
     */
    public
    @NonNull BendQuery addRegExpCondition(@NonNull String key, @NonNull String pattern, @NonNull String options) {
        Map<String, String> thisCondition = new HashMap<String, String>();

        thisCondition.put("$regex", pattern);
        thisCondition.put("$options", options);

        // Replaces any other condition on the same key.
        mQuery.put(key, thisCondition);

        return this;
    }

    /* (non-Javadoc)
     * Getter to retrieve the BendQuery which was built on top of the Builder.
     */
    @NonNull
   HashMap toQuery() {
        return mQuery;
    }

    @NonNull
    String toQueryString() {
        // Example: {"age": {"$gt": 18}} with a descending sort on "age" and limit 10 gives
        // "query=<encoded JSON>&sort=<encoded {"age":-1}>&limit=10". A null value is kept
        // ({"platform": null}), so an Equals null condition is sent rather than dropped.
        StringBuilder queryParams = new StringBuilder(String.format("query=%s", BendHttpUtils.urlEncodeUTF8(new com.google.gson.GsonBuilder().serializeNulls().create().toJson(mQuery))));

        HashMap<String, Integer> compiledSort = new HashMap<>();
        if (mSortings.size() > 0) {
            // Asc becomes 1 and Desc becomes -1. A field sorted twice keeps only its last
            // direction.
            for (BendSorting sort : mSortings) {
                switch (sort.mDirection) {
                    case Asc:
                        compiledSort.put(sort.mField, 1);
                        break;
                    case Desc:
                        compiledSort.put(sort.mField, -1);
                        break;
                }
            }
            // If building the sort part throws, the error is printed and the string is returned
            // with no sort parameter.
            try {
                queryParams.append(String.format("&sort=%s", BendHttpUtils.urlEncodeUTF8(BendJsonUtils.mapToJson(compiledSort))));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A zero or negative limit or skip is left out, so no limit or skip is sent.
        if (limit > 0)
            queryParams.append(String.format("&limit=%d", limit));

        if (skip > 0)
            queryParams.append(String.format("&skip=%d", skip));

        return queryParams.toString();
    }
}
