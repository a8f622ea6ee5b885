/*
 * A reference to an object in another collection, stored as map entries: a "_type" marker, "_id"
 * and "_collection". getBendObject wraps an embedded "_obj" map when present.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class BendRef extends HashMap<String, Object> {

    /**
     * Copies the given entries as they are; unlike the other constructors, it does not add the
     * "_type" marker.
     */
    public BendRef(Map map) {
        putAll(map);
    }

    private BendRef() {
        super();
        put("_type", "BendRef");
    }

    public BendRef(@NonNull String collectionName, @NonNull String objectId) {
        this();
        setObjectId(objectId);
        setCollectionName(collectionName);
    }

    void setObjectId(@NonNull String objectId) {
        put("_id", objectId);
    }

    void setCollectionName(@NonNull String collectionName) {
        put("_collection", collectionName);
    }

    public
    @Nullable
    BendObject getBendObject() {
        if (containsKey("_obj")) {
            return new BendObject((Map) get("_obj"));
        }
        return null;
    }

}
