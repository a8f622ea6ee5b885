/*
 * Reads and writes the current user's question notes in the qaUserNote table and reports each save
 * to the synchronizer. itemsUsingParameters selects questions by collection or product, and
 * optionally by question id and topic name. It gathers the notes for each question through
 * existingNotesForQuestionID, filters them by content type and note id, and sorts them by time.
 * saveNote maps a note onto table columns, writes it and queues an activity event. Text events are
 * flushed at once and audio events are flushed once their asynchronous build completes. Each query
 * method first makes sure the table exists, and returns an empty result when there is no current
 * user.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.evnotra.ammoshell.utils.AMStringUtils;
import com.melronex.bend.BendUser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChestNotesEndpoint extends ChestAbstractEndpoint {

    /**
     * Created on the first getInstance call and then reused; it is built with the application
     * context.
     */
    private static ChestNotesEndpoint instance = null;


    public static ChestNotesEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestNotesEndpoint(context.getApplicationContext());
        }

        return instance;
    }

    private ChestNotesEndpoint(Context context) {
        super(context);
    }

    /**
     * Every parameter is optional: productID, _id, questionID, collectionID, topicName and
     * contentType.
     */
    public List<HashMap<String, Object>> itemsUsingParameters(HashMap<String, String> params) {
        // A productID parameter is used as given in place of the product-code lookup.
        String productIds = params.get("productID") != null ? params.get("productID")
                : getProducts(getProductCodes());

        String noteId = params.get("_id");
        String questionId = params.get("questionID");
        String collectionId = params.get("collectionID");
        String taxonomyTopics = params.get("topicName");
        String noteContentType = params.get("contentType");

        // The query ends with an IN whose list is appended next, so one of the two branches below
        // must supply it.
        StringBuilder uery = new StringBuilder("SELECT q._id AS _id, q.collection_id AS collectionID FROM qaQuestion q JOIN (SELECT _id AS id, title, position FROM qaCollection) AS c ON c.id = collectionID WHERE collectionID IN");

        // The literal text "'null'" counts as no collection; otherwise the value is parsed into a
        // quoted list, e.g. "a, 'b'" becomes "'a','b'".
        if (collectionId != null && !collectionId.equals("'null'")) {
            uery.append(String.format("(%s)", quotedValueList(collectionId)));
        }
        else {
            uery.append(String.format("(%s)", getCollectionIds(productIds)));
        }
        uery.append(" ");

        if (questionId != null) {
            uery.append(String.format("AND _id IN ('%s') ", escapeSqlString(questionId)));
        }
        if (taxonomyTopics != null) {
            // Limits the questions to those tagged with a topic whose name is in the given list,
            // through two nested subqueries.
            uery.append(String.format(
                    "AND _id IN (SELECT tq.question_id FROM qaTaxonomyTopicQuestion tq WHERE tq.topic_id IN (SELECT t._id FROM qaTaxonomyTopic t WHERE t.name IN (%s)))",
                    quotedValueList(taxonomyTopics)));
        }

        List<HashMap<String, Object>> questions = callSync(uery.toString());

        List<HashMap<String, Object>> userNotes = new ArrayList<>();
        for (HashMap<String, Object> question : questions) {
            // One notes query runs per question, so the cost grows with the number of matched
            // questions.
            List<HashMap<String, Object>> matchedNotes = existingNotesForQuestionID(question.get("_id").toString());

            // Both filters match exact strings, content type first and then note id.
            if (noteContentType != null) {
                List<HashMap<String, Object>> filteredResults = new ArrayList<>();
                for (HashMap<String, Object> result : matchedNotes) {
                    if (result.get("contentType") != null
                            && result.get("contentType").toString().equals(noteContentType)) {
                        filteredResults.add(result);
                    }
                }
                matchedNotes = filteredResults;
            }

            if (noteId != null) {
                List<HashMap<String, Object>> filteredResults = new ArrayList<>();
                for (HashMap<String, Object> note : matchedNotes) {
                    if (note.get("_id") != null && note.get("_id").toString().equals(noteId)) {
                        filteredResults.add(note);
                    }
                }
                matchedNotes = filteredResults;
            }

            userNotes.addAll(matchedNotes);
        }

        // Sort notes by occurrence time, oldest first
        Collections.sort(userNotes, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                // Notes without occurredAt sort first; the rest compare by whole milliseconds, so
                // 1,500,000 and 1,999,999 nanoseconds both give 1 and count as equal.
                if (lhs.get("occurredAt") == null) {
                    return -1;
                }
                if (rhs.get("occurredAt") == null) {
                    return 1;
                }

                BigInteger lhsOccurredAt = new BigInteger(lhs.get("occurredAt") != null
                        ? lhs.get("occurredAt").toString()
                        : "0");
                Long lhsOccurredAtMs = lhsOccurredAt.divide(new BigInteger("1000000")).longValue();

                BigInteger rhsOccurredAt = new BigInteger(rhs.get("occurredAt") != null
                        ? rhs.get("occurredAt").toString()
                        : "0");
                Long rhsOccurredAtMs = rhsOccurredAt.divide(new BigInteger("1000000")).longValue();
                return Long.valueOf(lhsOccurredAtMs).compareTo(rhsOccurredAtMs);
            }
        });

        return userNotes;
    }

    /**
     * Returns the question ids of all the user's notes, comma-separated; this query has no deleted
     * filter, so soft-deleted notes are included.
     */
    public String questionIdsWithNotes() {
        if (BendUser.getCurrentUser() == null) {
            return "";
        }

        createTableIfNeeded("qaUserNote", Arrays.asList("user_id", "question_id", "blob_id", "text", "screen",
                "path", "contentType", "deleted", "occurredAt"));

        List<HashMap<String, Object>> sqliteResults = callSync(
                String.format("select question_id from qaUserNote where user_id = '%s'",
                        BendUser.getCurrentUser().getId()));

        return AMStringUtils.mapToCommaSeparatedString(sqliteResults, "question_id");
    }

    /**
     * A null questionID returns all of the user's notes; either way the rows come newest first and
     * deleted rows are excluded.
     */
    public List<HashMap<String, Object>> existingNotesForQuestionID(String questionID) {
        List<HashMap<String, Object>> sqliteResults = new ArrayList<>();

        if (BendUser.getCurrentUser() == null) {
            return sqliteResults;
        }

        createTableIfNeeded("qaUserNote", Arrays.asList("user_id", "question_id", "blob_id", "text", "screen",
                "path", "contentType", "deleted", "occurredAt"));

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT _id, user_id AS userID, question_id AS questionID, blob_id AS blobID, text, screen, path, contentType, deleted, occurredAt FROM qaUserNote ");
        if (questionID != null) {
            sqlBuilder.append(String.format("WHERE questionID = '%1$s' AND userID = '%2$s' AND (deleted = 0 OR deleted IS NULL) ",
                    escapeSqlString(questionID), BendUserUtils.currentUserIdForDatabaseUsage()));
        } else {
            sqlBuilder.append(String.format("WHERE userID = '%s' AND (deleted = 0 OR deleted IS NULL) ",
                    BendUserUtils.currentUserIdForDatabaseUsage()));
        }
        sqlBuilder.append("ORDER BY occurredAt DESC ");

        List<HashMap<String, Object>> result = callSync(sqlBuilder.toString());
        for (HashMap<String, Object> noteDictionary : result) {
            // Rows whose deleted value reads "1" are skipped.
            if (noteDictionary.get("deleted") != null && noteDictionary.get("deleted")
                    .toString()
                    .equals("1")) {
                continue;
            }
            // Gives any note without a timestamp the current time, so every returned note has
            // occurredAt.
            initWithDictionary(noteDictionary);
            sqliteResults.add(noteDictionary);
        }

        return sqliteResults;
    }

    /**
     * The count is the number of non-deleted id rows the query returns.
     */
    public int notesCount() {
        if (BendUser.getCurrentUser() == null) {
            return 0;
        }

        createTableIfNeeded("qaUserNote", Arrays.asList("user_id", "question_id", "blob_id", "text", "screen",
                "path", "contentType", "deleted", "occurredAt"));

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT _id FROM qaUserNote ");
        builder.append(String.format("WHERE user_id = '%s' AND (deleted = 0 OR deleted IS NULL)",
                BendUserUtils.currentUserIdForDatabaseUsage()));

        List<HashMap<String, Object>> result = callSync(builder.toString());

        return result.size();
    }

    /**
     * Returns the raw _id and question_id rows of non-deleted notes, not note objects.
     */
    public List<HashMap<String, Object>> notedQuestions() {
        if (BendUser.getCurrentUser() == null) {
            return new ArrayList<>();
        }

        createTableIfNeeded("qaUserNote", Arrays.asList("user_id", "question_id", "blob_id", "text", "screen",
                "path", "contentType", "deleted", "occurredAt"));

        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("SELECT _id, question_id FROM qaUserNote ");
        sqlQuery.append(String.format("WHERE user_id = '%s' AND (deleted = 0 OR deleted IS NULL)",
                BendUserUtils.currentUserIdForDatabaseUsage()));

        List<HashMap<String, Object>> result = callSync(sqlQuery.toString());

        return result;
    }

    /**
     * Doubles single quotes, e.g. O'Neil becomes O''Neil.
     */
    private static String escapeSqlString(String value) {
        return value.replace("'", "''");
    }

    /**
     * Splits a comma list into a quoted SQL list, skipping empty entries and whitespace between
     * them. Quoted items keep their text and read '' as one quote; unquoted items are trimmed. For
     * example, "a , 'b''c',,d" becomes "'a','b''c','d'", and an empty input gives an empty string.
     */
    private static String quotedValueList(String list) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        int n = list.length();
        while (i < n) {
            char c = list.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            StringBuilder value = new StringBuilder();
            if (c == '\'') {
                i++;
                while (i < n) {
                    char d = list.charAt(i++);
                    if (d == '\'') {
                        if (i < n && list.charAt(i) == '\'') {
                            value.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        value.append(d);
                    }
                }
            } else {
                // An unquoted item runs up to the next comma or the end, spaces included; the trim
                // below removes the outer ones.
                while (i < n && list.charAt(i) != ',') {
                    value.append(list.charAt(i++));
                }
            }
            String token = c == '\'' ? value.toString() : value.toString().trim();
            if (out.length() > 0) {
                out.append(',');
            }
            out.append('\'').append(escapeSqlString(token)).append('\'');
        }
        return out.toString();
    }

    /**
     * Sets occurredAt to the current time in nanoseconds only when it is absent; an existing value
     * is kept.
     */
    public void initWithDictionary(HashMap<String, Object> initDictionary) {
        if (initDictionary.get("occurredAt") == null) {
            initDictionary.put("occurredAt", System.currentTimeMillis() * 1000000L);
        }
    }

    /**
     * The note's contentType must be non-null. The method returns true whenever it finishes
     * without throwing.
     */
    public boolean saveNote(final HashMap<String, Object> note) {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("question_id", note.get("questionID"));
        fields.put("contentType", note.get("contentType"));
        fields.put("occurredAt", note.get("occurredAt"));
        fields.put("_id", note.get("_id"));
        fields.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
        fields.put("text", note.get("text") != null
                ? note.get("text") : "");
        // blob_id and path are stored only for audio notes, as empty strings when missing, so the
        // later path lookup is non-null for audio.
        if (note.get("contentType").toString().equals("audio")) {
            fields.put("blob_id", note.get("blobID") != null ? note.get("blobID") : "");
            fields.put("path", note.get("path") != null ? note.get("path") : "");
        }
        // A deletion is stored as a soft delete: text becomes "deleted" and deleted becomes "1".
        if (note.get("deleted") != null && note.get("deleted").toString().equals("1")) {
            fields.put("text", "deleted");
            fields.put("deleted", "1");
        }
        writeSync("qaUserNote", fields);

        boolean hasContentTypeAudio = note.get("contentType").toString().equals("audio");
        if (hasContentTypeAudio) {
            // The audio event is built asynchronously. On completion it is queued; if it carries
            // upload_failed, the note is attached under note_object and no flush happens,
            // otherwise events are flushed.
            ChestActivityEventFactory.buildEventForDDSEPNoteAudio(note.get("_id").toString(),
                    fields.get("question_id").toString(),
                    fields.get("path").toString(),
                    fields.get("text").toString(),
                    fields.get("deleted") != null && fields.get("deleted")
                            .equals("1"),
                    new ChestActivityEventFactory.IAGAEventFactoryNoteAudioListener() {
                        @Override
                        public void onComplete(HashMap<String, Object> event) {
                            if (event != null) {
                                ChestSynchronizer.getInstance().addActivityEvent(event);
                                if (event.containsKey("upload_failed")) {
                                    event.put("note_object", note);
                                    return;
                                }
                                ChestSynchronizer.getInstance().flushActivityEvents(null);
                            }
                        }
                    });
        } else {
            // A text event is built synchronously, queued and flushed straight away.
            ChestSynchronizer.getInstance()
                    .addActivityEvent(ChestActivityEventFactory.buildEventForDDSEPNoteText(note.get("_id").toString(),
                            fields.get("question_id").toString(),
                            fields.get("text").toString(),
                            (fields.get("deleted") != null
                                    && fields.get("deleted").equals("1"))));
            ChestSynchronizer.getInstance().flushActivityEvents(null);
        }
        return true;
    }

}
