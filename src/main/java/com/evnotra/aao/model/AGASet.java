/*
 * Serializable set record with an ID, a title and a position. Equality, hashing and ordering use
 * only the ID, so these sets behave consistently in hash sets and sorted collections.
 */
package com.evnotra.aao.model;

import java.io.Serializable;

public class AGASet implements Serializable, Comparable<AGASet> {

    private String setId;
    private String setTitle;
    private String setPosition;

    public AGASet(String setId, String setTitle, String setPosition) {
        this.setId = setId;
        this.setTitle = setTitle;
        this.setPosition = setPosition;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getSetTitle() {
        return setTitle;
    }

    public void setSetTitle(String setTitle) {
        this.setTitle = setTitle;
    }

    public String getSetPosition() {
        return setPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AGASet)) return false;

        AGASet setResult = (AGASet) o;
        // Two sets with the same ID are equal even when their titles or positions differ. setId
        // must not be null, here or in hashCode.
        if (!setId.equals(setResult.setId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return setId.hashCode();
    }

    @Override
    public int compareTo(AGASet another) {
        // Orders by ID as text, so "10" sorts before "9", and the position plays no part in the
        // order.
        return setId.compareTo(another.setId);
    }
}
