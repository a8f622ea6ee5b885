package com.evnotra.ammoshell.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A user's note on a question. Subclasses add their own fields to the dictionary that
 * {@link #toDictionary()} builds; the keys here are the ones their fromDictionary methods read
 * back: "_id", "occurredAt" (nanoseconds since the epoch) and "contentType" ("text" or "audio").
 */
public abstract class AMNote implements Serializable {

    public enum NoteType {
        TEXT("text"), AUDIO("audio");

        private final String contentType;

        NoteType(String contentType) {
            this.contentType = contentType;
        }

        /**
         * The value stored in qaUserNote.contentType.
         */
        public String getContentType() {
            return contentType;
        }
    }

    private String id;
    private NoteType type;
    private Date date;
    /**
     * A new or edited note is dirty until it has been saved.
     */
    private boolean isDirty;

    public AMNote(NoteType type) {
        this.type = type;
        this.date = new Date();
        this.isDirty = true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NoteType getType() {
        return type;
    }

    public void setType(NoteType type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * A null id or date is left out. The date is written in nanoseconds, so 2000 ms gives
     * 2000000000.
     */
    public HashMap<String, Object> toDictionary() {
        HashMap<String, Object> dict = new HashMap<>();
        if (id != null) {
            dict.put("_id", id);
        }
        if (date != null) {
            dict.put("occurredAt", date.getTime() * 1000000L);
        }
        if (type != null) {
            dict.put("contentType", type.getContentType());
        }
        return dict;
    }
}
