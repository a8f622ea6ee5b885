/*
 * Audio note that converts to and from a dictionary, adding a title, an audio path and the
 * recorded length to the fields AMNote handles.
 */
package com.evnotra.ammoshell.model;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;

public class AMRecordNote extends AMNote {

    private String noteTitle;
    private String audioPath;
    private int recordedSecond;

    public AMRecordNote() {
        super(AMNote.NoteType.AUDIO);
        recordedSecond = 0;
    }

    /**
     * Missing keys fall back to empty strings, zero or the epoch; the title is stored under the
     * "text" key.
     */
    public static AMRecordNote fromDictionary(HashMap<String, Object> dictionary) {

        AMRecordNote note = new AMRecordNote();


        note.noteTitle = dictionary.get("text")!=null ? dictionary.get("text").toString():"";
        note.setType(NoteType.AUDIO);

        String nsdateseconds = (dictionary.get("occurredAt")!=null) ? dictionary.get("occurredAt").toString():"0";
        // occurredAt is treated as nanoseconds, and BigInteger keeps large values exact until the
        // division: 1500000000 becomes 1500 ms. Non-numeric text throws NumberFormatException.
        BigInteger nanoseconds = new BigInteger(nsdateseconds);

        long millis = nanoseconds.divide(new BigInteger("1000000")).longValue();
        Date date = new Date(millis);

        note.setDate(date);

        note.audioPath = dictionary.get("path")!=null ? dictionary.get("path").toString():"";
        // duration must be an integer written as text; "12.5" would throw NumberFormatException.
        note.recordedSecond = dictionary.get("duration")!=null ? Integer.valueOf(dictionary.get("duration").toString()):0;

        note.setId(dictionary.get("_id")!=null ? dictionary.get("_id").toString():"");

        return note;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getRecordedSecond() {
        return recordedSecond;
    }

    public void setRecordedSecond(int recordedSecond) {
        this.recordedSecond = recordedSecond;
    }

    @Override
    public HashMap<String, Object> toDictionary() {

        // Starts from the base dictionary and adds the text, path and duration keys that
        // fromDictionary reads back.
        HashMap<String, Object> noteDict = super.toDictionary();
        noteDict.put("text", noteTitle);
        noteDict.put("path", audioPath);
        noteDict.put("duration", recordedSecond);

        return noteDict;

    }
}
