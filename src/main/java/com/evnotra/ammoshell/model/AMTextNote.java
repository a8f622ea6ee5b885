/*
 * Text note that converts to and from a dictionary, storing its text under the "text" key next to
 * AMNote's fields.
 */
package com.evnotra.ammoshell.model;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;

public class AMTextNote extends AMNote {

    private String noteText;

    public AMTextNote() {
        super(AMNote.NoteType.TEXT);
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    @Override
    public HashMap<String, Object> toDictionary() {

        HashMap<String, Object> noteDict = super.toDictionary();
        noteDict.put("text", noteText);

        return noteDict;

    }

    /**
     * Missing text and _id become empty strings, and a missing occurredAt becomes the epoch.
     */
    public static AMTextNote fromDictionary(HashMap<String, Object> dictionary) {

        AMTextNote note = new AMTextNote();


        note.noteText = dictionary.get("text")!=null ? dictionary.get("text").toString():"";

        note.setId(dictionary.get("_id")!=null ? dictionary.get("_id").toString():"");
        note.setType(NoteType.TEXT);

        // occurredAt is divided by one million to get milliseconds, so 2000000000 gives 2000 ms;
        // non-numeric text throws NumberFormatException.
        String nsdateseconds = (dictionary.get("occurredAt")!=null) ? dictionary.get("occurredAt").toString():"0";
        BigInteger nanoseconds = new BigInteger(nsdateseconds);

        long millis = nanoseconds.divide(new BigInteger("1000000")).longValue();
        Date date = new Date(millis);
        note.setDate(date);

        return note;
    }
}
