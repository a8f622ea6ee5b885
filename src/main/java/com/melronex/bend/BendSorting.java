package com.melronex.bend;

import androidx.annotation.NonNull;

/**
 * Sorting option to be send to a search query (find calls).
 *
 * @see BendQuery
 */
public class BendSorting {

    /**
     * Possible sorting options.
     *
     * @see BendQuery
     */
    public enum BendSortingDirection {
        /**
         * Sorts the elements of the collection in ascending order according to the field where it is being applied to.
         */
        Asc,
        /**
         * Sorts the elements of the collection in descending order according to the field where it is being applied to.
         */
        Desc
    }

    /**
     * BendQuery.toQueryString reads these, sending Asc as 1 and Desc as -1 under the field name.
     * Both fields are public and can be changed after construction.
     */
    public String mField;
    public BendSortingDirection mDirection;

    /**
     * Constructor which takes the parameters of BendSorting.
     *
     * @param field Field which ordering applies.
     * @param direction Direction of ordering to apply to the desired field.
     */
    public BendSorting(@NonNull String field, @NonNull BendSortingDirection direction) {
        mField = field;
        mDirection = direction;
    }
}
