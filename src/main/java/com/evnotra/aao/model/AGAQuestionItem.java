/*
 * Question row item holding its assessment, collection ID, attempt and answer state, and note
 * flags.
 */
package com.evnotra.aao.model;

public class AGAQuestionItem extends AGAItem {
    public String assessment;
    public String collectionID;

    public boolean attempted;
    public boolean answerStatus;

    public boolean allNotesMode;
    public boolean isNoteAdded;
}
