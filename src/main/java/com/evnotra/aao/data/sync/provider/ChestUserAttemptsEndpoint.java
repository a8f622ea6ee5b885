/*
 * Reads and writes the signed-in user's question attempts and favorites in the qaUserAttempt and
 * qaUserFavorite tables through the base endpoint's query helpers, and records mock exam answers
 * through the exam endpoints. The read queries alias columns to keys such as _id (the question
 * id), attemptID, userID and answerResult. The save methods map those keys back to column names
 * before writeSync, so a map read here can be passed straight to saveAttempt. Attempt and favorite
 * saves also queue an activity event on ChestSynchronizer and flush it right away. Static helpers
 * count correct or incorrect attempts in rows that were already loaded, checked against lists of
 * quoted ids.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.evnotra.aao.model.AGAUserAttempt;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.model.AMNote;
import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, built on the first getInstance call from the application context so the
 * endpoint does not hold a shorter-lived context.
 */
public class ChestUserAttemptsEndpoint extends ChestAbstractEndpoint {
    private static ChestUserAttemptsEndpoint instance;

    /**
     * Filled by setNotes or addNote and null until one of them runs; saveWithAssessmentFlag clears
     * the dirty flag of each dirty note here whenever an attempt is saved through it.
     */
    private List<AMNote> notes;

    public static ChestUserAttemptsEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestUserAttemptsEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestUserAttemptsEndpoint(Context context) {
        super(context);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    public List<HashMap<String, Object>> existingUserAttempts() {
        List<HashMap<String, Object>> result = new ArrayList<>();
        // Returns an empty list, not null, when no user is signed in, when the table is absent, or
        // when the query throws; a failure is only logged.
        if (BendUser.getCurrentUser() != null && tableExists("qaUserAttempt")) {
            // isCorrect is cast to text so that answerResult compares as "1" or "0" in the
            // counting helpers. collectionID comes from a correlated lookup in qaQuestion and is
            // null when no question row matches.
            String query = "SELECT question_id AS _id, answer_id AS answerID, _id AS attemptID, CAST(isCorrect AS TEXT) AS answerResult, IFNULL(assessment,'') AS assessment, user_id AS userID, (SELECT q.collection_id FROM qaQuestion q WHERE q._id = qaUserAttempt.question_id) AS collectionID FROM qaUserAttempt WHERE user_id = '%s'";
            try {
                List<HashMap<String, Object>> attempts = callSync(String.format(query, BendUserUtils.currentUserIdForDatabaseUsage()));
                result.addAll(attempts);
            } catch (Exception e) {
                Log.e("AGA", "Err", e);
            }
        }
        return result;
    }

    public List<HashMap<String, Object>> existingUserAttemptsForPurchasedQuestions() {
        List<HashMap<String, Object>> result = new ArrayList<>();
        if (BendUser.getCurrentUser() != null && tableExists("qaUserAttempt")) {
            // Only the collectionID subquery is limited to the purchased sets. The outer WHERE
            // filters by user alone, so attempts on other questions are still returned, with a
            // null collectionID.
            String query = "SELECT question_id AS _id, answer_id AS answerID, _id AS attemptID, CAST(isCorrect AS TEXT) AS answerResult, IFNULL(assessment,'') AS assessment, user_id AS userID, (SELECT q.collection_id FROM qaQuestion q WHERE q._id = qaUserAttempt.question_id and q.set_id in (%1$s)) AS collectionID FROM qaUserAttempt WHERE user_id = '%2$s'";
            try {
                // Each step takes the previous result: product codes, then products, then
                // packages, then question set ids. The final string is placed as it stands inside
                // IN (...), so it must be valid list contents.
                String productsCodes = getProductCodes();
                String products = getProducts(productsCodes);
                String packages = getPackages(products);
                String questionSets = getSets(packages);
                List<HashMap<String, Object>> attempts = callSync(String.format(query, questionSets, BendUserUtils.currentUserIdForDatabaseUsage()));
                result.addAll(attempts);
            } catch (Exception e) {
                Log.e("AGA", "Err", e);
            }
        }
        return result;
    }

    public HashMap<String, Object> existingUserAttemptWithID(String userExamAttemptID) {
        if (BendUser.getCurrentUser() != null && tableExists("qaUserAttempt")) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT question_id AS _id, answer_id AS answerID, _id AS attemptID, CAST(isCorrect AS TEXT) AS answerResult, IFNULL(assessment,'') AS assessment, user_id AS userID, (SELECT q.collection_id FROM qaQuestion q WHERE q._id = qaUserAttempt.question_id) AS collectionID FROM qaUserAttempt ");
            // A non-empty id narrows the lookup to that question's attempt by this user; otherwise
            // any attempt by the user is taken.
            if (userExamAttemptID != null && !userExamAttemptID.isEmpty()) {
                queryBuilder.append(String.format("WHERE question_id = '%1$s' AND user_id = '%2$s' ", escapeQuotes(userExamAttemptID), BendUserUtils.currentUserIdForDatabaseUsage()));
            } else {
                queryBuilder.append(String.format("WHERE user_id = '%2$s' ", userExamAttemptID, BendUserUtils.currentUserIdForDatabaseUsage()));
            }
            // callLastObjectSync yields one row or null; a found row is returned as read, with the
            // aliased keys.
            HashMap<String, Object> existingUserAttemptWithID = callLastObjectSync(queryBuilder.toString());
            if (existingUserAttemptWithID != null) {
                return existingUserAttemptWithID;
            }

            // When no attempt is stored, this builds a fresh map whose attemptID joins the
            // question and user ids, e.g. question q7 and user u1 give q7-u1. A later saveAttempt
            // therefore creates the row with a predictable key; answerID and answerResult are left
            // for the caller to fill.
            HashMap<String, Object> userAttemptDict = new HashMap<>();
            userAttemptDict.put("_id", userExamAttemptID);
            userAttemptDict.put("userID", BendUserUtils.currentUserIdForDatabaseUsage());
            userAttemptDict.put("attemptID", userExamAttemptID + "-" + BendUserUtils.currentUserIdForDatabaseUsage());
            return userAttemptDict;
        }
        // Without a user or the table, the caller gets an empty map, so its get calls return null
        // instead of failing.
        return new HashMap<String, Object>();
    }

    public Map<String, HashMap<String, Object>> existingUserAttemptsWithIDs(List<String> userExamAttemptIDs) {
        if (BendUser.getCurrentUser() != null && tableExists("qaUserAttempt")) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT question_id AS _id, answer_id AS answerID, _id AS attemptID, CAST(isCorrect AS TEXT) AS answerResult, IFNULL(assessment,'') AS assessment, user_id AS userID, (SELECT q.collection_id FROM qaQuestion q WHERE q._id = qaUserAttempt.question_id) AS collectionID FROM qaUserAttempt ");
            // A null or empty list drops the IN filter and loads every attempt of the user.
            if (userExamAttemptIDs != null && userExamAttemptIDs.size() > 0) {
                queryBuilder.append(String.format("WHERE question_id IN (%1$s) AND user_id = '%2$s' ", AMDatabaseTool.generateINStatementPattern(userExamAttemptIDs), BendUserUtils.currentUserIdForDatabaseUsage()));
            } else {
                queryBuilder.append(String.format("WHERE user_id = '%1$s' ", BendUserUtils.currentUserIdForDatabaseUsage()));
            }
            List<HashMap<String, Object>> existingUserAttemptWithIDs = callSync(queryBuilder.toString());
            if (existingUserAttemptWithIDs != null) {
                Map<String, HashMap<String, Object>> resultDict = new HashMap<>();
                // Keys are question ids; if two rows share a question id, the later row replaces
                // the earlier one.
                for (HashMap<String, Object> attempt : existingUserAttemptWithIDs) {
                    resultDict.put(attempt.get("_id").toString(), attempt);
                }
                return resultDict;
            }
        }
        return new HashMap<String, HashMap<String, Object>>();
    }

    public List<HashMap<String, Object>> questionIdsForAssessment(String assessmentLabel, String allowedQuestionIDs) {
        // Returns whole qaUserAttempt rows, not only ids, for attempts tagged with the given
        // assessment label. Unlike the other readers, this one does not check for a signed-in
        // user.
        if (tableExists("qaUserAttempt")) {
            StringBuilder queryBuilder = new StringBuilder(String.format("select * from qaUserAttempt where assessment = '%1$s' and user_id = '%2$s'", escapeQuotes(assessmentLabel), BendUserUtils.currentUserIdForDatabaseUsage()));
            // allowedQuestionIDs is pasted into IN (...) as given, so callers pass a ready
            // comma-separated list; null leaves the question filter off.
            if (allowedQuestionIDs != null) {
                queryBuilder.append(String.format(" and question_id in (%s)", allowedQuestionIDs));
            }
            List<HashMap<String, Object>> attempts = callSync(queryBuilder.toString());
            return attempts;
        }
        return new ArrayList<HashMap<String, Object>>();
    }

    public boolean isFavoriteExistsWithID(String favoriteID) {
        if (favoriteID != null && BendUser.getCurrentUser() != null) {
            List<String> columns = Arrays.asList("deleted", "occurredAt", "question_id", "user_id");
            // The table is created on demand before every favorite query, so reads work even
            // before the first favorite is saved.
            createTableIfNeeded("qaUserFavorite", columns);
            String queryString = String.format("SELECT * FROM qaUserFavorite WHERE question_id = '%1$s' AND user_id = '%2$s'", escapeQuotes(favoriteID), BendUserUtils.currentUserIdForDatabaseUsage());
            HashMap<String, Object> result = callLastObjectSync(queryString);
            // A missing row means not a favorite, and a row with a null deleted value counts as a
            // favorite. Otherwise only deleted equal to "0" counts, e.g. "1" gives false.
            if (result != null) {
                if (result.get("deleted") != null) {
                    Log.v("AGA", favoriteID + "favorite is " + result.get("deleted").toString().equals("0"));
                    return result.get("deleted").toString().equals("0");
                }
                return true;
            }
        }
        return false;
    }

    public Map<String, Boolean> isFavoritesExistsWithIDs(List<String> favoriteID) {
        if (favoriteID != null && BendUser.getCurrentUser() != null) {
            List<String> columns = Arrays.asList("deleted", "occurredAt", "question_id", "user_id");
            createTableIfNeeded("qaUserFavorite", columns);
            Map<String, Boolean> resultDict = new HashMap<>();
            // Ids with no row get no key in the result, so a missing key reads as null and means
            // not favorited.
            String queryString = String.format("SELECT * FROM qaUserFavorite WHERE question_id IN (%1$s) AND user_id = '%2$s'", AMDatabaseTool.generateINStatementPattern(favoriteID), BendUserUtils.currentUserIdForDatabaseUsage());
            List<HashMap<String, Object>> resultList = callSync(queryString);
            if (resultList != null) {
                for (HashMap<String, Object> result : resultList) {
                    if (result.get("deleted") != null) {
                        // Same rule as the single lookup: a null deleted value counts as
                        // favorited, otherwise only "0" does.
                        resultDict.put(result.get("question_id").toString(), result.get("deleted").toString().equals("0"));
                    } else {
                        resultDict.put(result.get("question_id").toString(), true);
                    }
                }
            }
            return resultDict;
        }
        return new HashMap<String, Boolean>();
    }

    public int favoritesCount(String withinQuestionIDs) {
        if (BendUser.getCurrentUser() != null) {
            List<String> columns = Arrays.asList("deleted", "occurredAt", "question_id", "user_id");
            createTableIfNeeded("qaUserFavorite", columns);

            // Counts only active favorites, where deleted is 0 or NULL; withinQuestionIDs is
            // inserted as a ready list inside IN (...).
            String queryString = String.format("SELECT _id, user_id FROM qaUserFavorite WHERE question_id in (%1$s) and user_id = '%2$s' and (deleted = 0 OR deleted IS NULL)", withinQuestionIDs, BendUserUtils.currentUserIdForDatabaseUsage());
            List<HashMap<String, Object>> resultList = callSync(queryString);
            return resultList.size();
        }
        return 0;
    }

    public List<HashMap<String, Object>> favoritedQuestions(String withinQuestionIDs) {
        if (BendUser.getCurrentUser() != null) {
            List<String> columns = Arrays.asList("deleted", "occurredAt", "question_id", "user_id");
            createTableIfNeeded("qaUserFavorite", columns);

            String queryString = String.format("SELECT * FROM qaUserFavorite WHERE question_id in (%1$s) and user_id = '%2$s' and (deleted = 0 OR deleted IS NULL)", withinQuestionIDs, BendUserUtils.currentUserIdForDatabaseUsage());
            List<HashMap<String, Object>> resultList = callSync(queryString);
            return resultList;
        }
        return new ArrayList<HashMap<String, Object>>();
    }

    public void createOrUpdateFavorite(String favoriteID) {
        if (favoriteID != null && BendUser.getCurrentUser() != null) {
            List<String> columns = Arrays.asList("deleted", "occurredAt", "question_id", "user_id");
            createTableIfNeeded("qaUserFavorite", columns);

            // The current row is read first because the write toggles its state instead of setting
            // it.
            String queryString = String.format("select * from qaUserFavorite WHERE question_id = '%1$s' AND user_id = '%2$s'", escapeQuotes(favoriteID), BendUserUtils.currentUserIdForDatabaseUsage());
            HashMap<String, Object> result = callLastObjectSync(queryString);

            HashMap<String, Object> entity = new HashMap<>();
            // A new favorite uses question id plus user id as its key, e.g. q7 and u1 give q7-u1,
            // and starts active with deleted "0".
            if (result == null) {
                entity.put("_id", favoriteID + "-" + BendUserUtils.currentUserIdForDatabaseUsage());
                // occurredAt is wall-clock milliseconds times 1,000,000, i.e. nanoseconds; 1,000
                // ms becomes 1,000,000,000.
                entity.put("occurredAt", System.currentTimeMillis() * 1000000);
                entity.put("question_id", favoriteID);
                entity.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
                entity.put("deleted", "0");
            } else {
                entity.put("_id", result.get("_id"));
                entity.put("occurredAt", System.currentTimeMillis() * 1000000);
                entity.put("question_id", favoriteID);
                entity.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
                // Toggle: a stored "1" becomes "0" (favorited again), while null, "0" or any other
                // value becomes "1" (removed).
                if (result.get("deleted") == null) {
                    entity.put("deleted", "1");
                } else if (result.get("deleted").toString().equals("1")) {
                    entity.put("deleted", "0");
                } else {
                    entity.put("deleted", "1");
                }
            }
            // The queued event's favorite flag is true exactly when the saved deleted value is
            // "0".
            writeSync("qaUserFavorite", entity);
            // sync it then
            ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForDDSEPFavorite(TextUtils.equals(((String) entity.get("deleted")), "0"), favoriteID));
            ChestSynchronizer.getInstance().flushActivityEvents(null);
        }
    }

    /**
     * These overloads fix the expected answerResult to 1 for correct and 0 for incorrect, then
     * delegate to the shared counters.
     */
    public static int correctQuestionAttemptCount(String questionIDs, List<HashMap<String, Object>> attempts) {
        return questionAttemptsCount(questionIDs, attempts, 1);
    }

    public static int incorrectQuestionAttemptCount(String questionIDs, List<HashMap<String, Object>> attempts) {
        return questionAttemptsCount(questionIDs, attempts, 0);
    }

    public static int correctQuestionAttemptCount(String chapterIDs, String questionIDs, List<HashMap<String, Object>> attempts) {
        return questionAttemptsCount(chapterIDs, questionIDs, attempts, 1);
    }

    public static int incorrectQuestionAttemptCount(String chapterIDs, String questionIDs, List<HashMap<String, Object>> attempts) {
        return questionAttemptsCount(chapterIDs, questionIDs, attempts, 0);
    }

    /**
     * Counts attempts whose answerResult text equals the wanted value and whose question id
     * appears, wrapped in single quotes, inside questionIDs. Example: questionIDs 'a','b' with
     * attempts (a,"1"), (b,"0") and (c,"1") gives 1 for result 1 and 1 for result 0. Matching the
     * quoted form keeps id a from matching inside 'ab'.
     */
    private static int questionAttemptsCount(String questionIDs, List<HashMap<String, Object>> attempts, int result) {
        String resString = String.valueOf(result);
        int questionAttemptCorrect = 0;
        for (HashMap<String, Object> userAttempt : attempts) {
            // attempts must be non-null and every row needs a non-null _id, since both are
            // dereferenced without checks; an integer 1 also matches because toString gives "1".
            if (userAttempt.get("answerResult") != null && userAttempt.get("answerResult").toString().equals(resString) && questionIDs.contains("'" + userAttempt.get("_id").toString() + "'")) {
                questionAttemptCorrect += 1;
            }
        }
        return questionAttemptCorrect;
    }

    /**
     * The quoted question id must appear in both chapterIDs and questionIDs, so an attempt counts
     * only if it lies in both lists.
     */
    private static int questionAttemptsCount(String chapterIDs, String questionIDs, List<HashMap<String, Object>> attempts, int result) {
        String resString = String.valueOf(result);
        int questionAttemptCorrect = 0;
        for (HashMap<String, Object> userAttempt : attempts) {
            if (userAttempt.get("answerResult") != null && userAttempt.get("answerResult").toString().equals(resString) && chapterIDs.contains("'" + userAttempt.get("_id").toString() + "'") && questionIDs.contains("'" + userAttempt.get("_id").toString() + "'")) {
                questionAttemptCorrect += 1;
            }
        }
        return questionAttemptCorrect;
    }

    public static int correctChapterAttemptCount(String chapterIDs, String questionIDs, List<HashMap<String, Object>> attempts) {
        return attemptsCount(chapterIDs, questionIDs, attempts, 1);
    }

    public static int incorrectChapterAttemptCount(String chapterIDs, String questionIDs, List<HashMap<String, Object>> attempts) {
        return attemptsCount(chapterIDs, questionIDs, attempts, 0);
    }

    /**
     * Same test as the four-argument questionAttemptsCount: answerResult must match and the quoted
     * question id must be present in both lists.
     */
    private static int attemptsCount(String chapterIDs, String questionIDs, List<HashMap<String, Object>> attempts, int result) {
        String resString = String.valueOf(result);
        int questionAttemptCorrect = 0;
        for (HashMap<String, Object> userAttempt : attempts) {
            if (userAttempt.get("answerResult") != null && userAttempt.get("answerResult").toString().equals(resString) && chapterIDs.contains("'" + userAttempt.get("_id").toString() + "'") && questionIDs.contains("'" + userAttempt.get("_id").toString() + "'")) {
                questionAttemptCorrect += 1;
            }
        }
        return questionAttemptCorrect;
    }

    public void saveAttempts(AGAUserAttempt newAttempt) {
        // Reads the stored row, or a fresh map with a generated attemptID, so a repeat answer
        // overwrites the same row instead of adding a new one.
        HashMap<String, Object> existingAttempt = existingUserAttemptWithID(newAttempt.questionID);
        HashMap<String, Object> entity = new HashMap<>();
        // Maps the read aliases back to columns: _id carries the question id, attemptID the row
        // key and userID the user. Missing values fall back to empty strings.
        entity.put("question_id", existingAttempt.get("_id") != null ? existingAttempt.get("_id") : "");
        entity.put("_id", existingAttempt.get("attemptID") != null ? existingAttempt.get("attemptID") : "");
        entity.put("user_id", existingAttempt.get("userID") != null ? existingAttempt.get("userID") : "");
        entity.put("isCorrect", newAttempt.answerResult);
        entity.put("answer_id", newAttempt.answerID);
        entity.put("occurredAt", System.currentTimeMillis() * 1000000);
        // Keeps any stored assessment label, which is null for a fresh attempt.
        entity.put("assessment", existingAttempt.get("assessment"));
        writeSync("qaUserAttempt", entity);

        // sync it then
        ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForDDSEPAttemptAndLabel(newAttempt.questionID, newAttempt.answerID, TextUtils.equals("1", entity.get("isCorrect") != null ? entity.get("isCorrect").toString() : "0"), entity.get("assessment") != null ? entity.get("assessment").toString() : ""));
        ChestSynchronizer.getInstance().flushActivityEvents(null);
    }

    /**
     * Takes a map in the read shape (_id, attemptID, userID, answerResult, answerID, occurredAt,
     * assessment). occurredAt is stored as given, so callers stamp it first, as
     * saveWithAssessmentFlag does.
     */
    public void saveAttempt(HashMap<String, Object> newAttempt) {
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("question_id", newAttempt.get("_id") != null ? newAttempt.get("_id") : "");
        entity.put("_id", newAttempt.get("attemptID") != null ? newAttempt.get("attemptID") : "");
        entity.put("user_id", newAttempt.get("userID") != null ? newAttempt.get("userID") : "");
        entity.put("isCorrect", newAttempt.get("answerResult"));
        entity.put("answer_id", newAttempt.get("answerID"));
        entity.put("occurredAt", newAttempt.get("occurredAt"));
        // assessment is stored as text, as an empty string when absent.
        entity.put("assessment", newAttempt.get("assessment") != null ? newAttempt.get("assessment").toString() : "");
        // answerID must be set because building the event calls toString on it. The event's
        // correct flag is true only when isCorrect prints as "1", so both an integer 1 and the
        // text "1" count.
        writeSync("qaUserAttempt", entity);

        // sync it then
        ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForDDSEPAttemptAndLabel((String) (entity.get("question_id").toString()), entity.get("answer_id").toString(), TextUtils.equals("1", entity.get("isCorrect") != null ? entity.get("isCorrect").toString() : "0"), entity.get("assessment") != null ? entity.get("assessment").toString() : ""));
        ChestSynchronizer.getInstance().flushActivityEvents(null);
    }

    public void setNotes(List<AMNote> notes) {
        this.notes = notes;
    }

    /**
     * The list is created on first use, so notes can be added before setNotes is ever called.
     */
    public void addNote(AMNote note) {
        if (notes == null) {
            notes = new ArrayList<AMNote>();
        }
        notes.add(note);
    }

    // correct answer if isCorrectAnswer = true
    public void saveExamAttemptAnswer(String examAttemptID, String questionID, String answerID, boolean isCorrectAnswer) {
        // Stores the per-question attempt first, then records the same answer on the exam's
        // current attempt.
        HashMap<String, Object> attempt = existingUserAttemptWithID(questionID);
        attempt.put("answerID", answerID);
        attempt.put("answerResult", isCorrectAnswer ? 1 : 0);

        saveWithAssessmentFlag(attempt, false);

        ChestMockExamsEndpoint endpoint = ChestMockExamsEndpoint.getInstance(context);
        HashMap<String, Object> userExam = endpoint.userExamWithID(examAttemptID);
        // Expects the exam map to hold a currentAttempt map, which is changed in place below.
        HashMap<String, Object> attemptResultDictionary = (HashMap<String, Object>) userExam.get("currentAttempt");
        int totalQuestions = 0;
        if (attemptResultDictionary.get("answersCount") != null) {
            totalQuestions = Integer.valueOf(attemptResultDictionary.get("answersCount").toString());
        }
        List<HashMap<String, Object>> questionResults = null;
        if (attemptResultDictionary.get("answers") != null) {
            questionResults = (List<HashMap<String, Object>>) attemptResultDictionary.get("answers");
        }

        HashMap<String, Object> currentQuestionResult = null;
        if (questionResults != null) {
            if (questionResults.size() > 0) {
                // Scans every entry; if several carry this questionID, the last one is the one
                // updated.
                for (HashMap<String, Object> questionResult : questionResults) {
                    if (questionResult.containsKey("questionID") && questionResult.get("questionID").equals(questionID)) {
                        currentQuestionResult = questionResult;
                    }
                }
            }
        }
        // A missing answers list is created and attached, so the new entry is saved with the exam.
        if (questionResults == null) {
            questionResults = new ArrayList<>();
            attemptResultDictionary.put("answers", questionResults);
        }

        if (currentQuestionResult == null) {
            // The new entry's id joins the exam, current attempt, question and user ids, e.g. e1,
            // a2, q3 and u1 give e1-a2-q3-u1.
            String aID = String.format("%1$s-%2$s-%3$s-%4$s", examAttemptID, userExam.get("currentAttemptID"), questionID, BendUserUtils.currentUserIdForDatabaseUsage());
            currentQuestionResult = new HashMap<>();
            currentQuestionResult.put("_id", aID);
            currentQuestionResult.put("userID", BendUserUtils.currentUserIdForDatabaseUsage());
            currentQuestionResult.put("attemptID", userExam.get("currentAttemptID"));
            currentQuestionResult.put("questionID", questionID);
            currentQuestionResult.put("examID", examAttemptID);
            questionResults.add(currentQuestionResult);
        }
        currentQuestionResult.put("answerID", answerID);
        currentQuestionResult.put("isCorrect", isCorrectAnswer ? 1 : 0);
        currentQuestionResult.put("occurredAt", System.currentTimeMillis() * 1000000);
        // Flags the entry as changed alongside its new answer, result and nanosecond timestamp.
        currentQuestionResult.put("isDirty", true);

        // The attempt's own timestamp is refreshed too, on the same nanosecond scale.
        attemptResultDictionary.put("occurredAt", System.currentTimeMillis() * 1000000);

        // userExam was changed in place, so saving it stores the new or updated answer entry.
        ChestMockExamsEndpoint.getInstance(context).saveExam(userExam);
    }

    /**
     * Clears the dirty flag of each held note, stamps occurredAt with the current time in
     * nanoseconds and writes the attempt through saveAttempt; it returns true in every case.
     */
    private boolean saveWithAssessmentFlag(HashMap<String, Object> attemptV1, boolean checkAssessmentFlag) {
        List<AMNote> list = new ArrayList<>();
        if (notes != null) {
            for (AMNote cd : notes) {
                if (cd.isDirty()) {
                    cd.setIsDirty(false);
                    list.add(cd);
                }
            }
            if (list.size() > 0) {

            }
        }
        attemptV1.put("occurredAt", System.currentTimeMillis() * 1000000);
        saveAttempt(attemptV1);
        return true;
    }

    /**
     * Returns null unless all three ids are given. The row written to qaMockExamAttempt includes
     * the answers already stored for this attempt id, read through ChestUserExamAnswerEndpoint.
     */
    public HashMap<String, Object> createUserExamAttemptWithID(String userExamAttemptID, String userID, String examID) {
        if (userExamAttemptID != null && userID != null && examID != null) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("_id", userExamAttemptID);
            result.put("user_id", userID);
            result.put("exam_id", examID);
            // Unlike the other timestamps here, occurredAt is stored as a decimal string.
            result.put("occurredAt", String.valueOf(System.currentTimeMillis() * 1000000));

            List<HashMap<String, Object>> answers = ChestUserExamAnswerEndpoint.getInstance(context).existingAnswersForAttemptID(userExamAttemptID);
            result.put("answers", answers);

            writeSync("qaMockExamAttempt", result);

            return result;
        }

        return null;
    }
}
