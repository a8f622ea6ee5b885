/*
 * Stores a server record as a plain string-keyed map. Typed getters read the reserved keys _id,
 * _acl and _bmd, whose createdAt and updatedAt timestamps are read as Doubles.
 */
package com.melronex.bend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melronex.bend.utils.BendDateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BendObject extends HashMap<String, Object> {
    public BendObject(){}
    public BendObject(@NonNull Map data) {
        putAll(data);
    }

    @Nullable
    public String getId() {
        return (String) get("_id");
    }

    public void setId(@NonNull String id) {
        put("_id", id);
    }

    @Nullable
    public Map getBmd() {
        return (Map) get("_bmd");
    }

    @Nullable
    public Map getAcl() {
        return (Map) get("_acl");
    }

    @Nullable
    public Double getCreatedAt() {
        // Both timestamps return null when _bmd is missing. The Date forms truncate the Double to
        // a long before converting.
        return getBmd() !=null ? (Double) getBmd().get("createdAt") : null;
    }

    @Nullable
    public Date getCreatedAtDate() {
        return getCreatedAt()!=null ? BendDateUtils.dateFromBendDate(getCreatedAt().longValue()) : null;
    }

    public long getCreatedAtReducingNanos() {
        Double createdAt = getCreatedAt();
        // The ReducingNanos forms return 0 instead of null when the timestamp is absent.
        return createdAt != null ? BendDateUtils.timestampReducingNanos(createdAt) : 0;
    }

    @Nullable
    public Double getUpdatedAt() {
        return getBmd() !=null ? (Double) getBmd().get("updatedAt") : null;
    }

    @Nullable
    public Date getUpdatedAtDate() {
        return getUpdatedAt()!=null ? BendDateUtils.dateFromBendDate(getUpdatedAt().longValue()) : null;
    }

    public long getUpdatedAtReducingNanos() {
        Double updatedAt = getUpdatedAt();
        return updatedAt != null ? BendDateUtils.timestampReducingNanos(updatedAt) : 0;
    }

    /**
     * Null removes the key, so values set through here never leave null-valued entries.
     */
    protected void setNullOrValue(@NonNull String key, @Nullable Object value) {
        if (value != null) {
            put(key, value);
        } else {
            remove(key);
        }
    }

}
