/*
 * Reads and writes mock exam answers in the qaMockExamAnswer table for the signed-in user, through
 * one shared instance built from the application context. existingAnswersForAttemptID creates the
 * table on demand and returns rows under aliased keys (attemptID, userID, answerID, questionID).
 * updateAnswer takes a map with those keys and maps them back to column names before writing, so a
 * row that was read can be edited and passed back.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChestUserExamAnswerEndpoint extends ChestAbstractEndpoint {

    private static ChestUserExamAnswerEndpoint instance;

    public static ChestUserExamAnswerEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestUserExamAnswerEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestUserExamAnswerEndpoint(Context context) {
        super(context);
    }

    public List<HashMap<String, Object>> existingAnswersForAttemptID(String examAttemptID) {
        if (BendUser.getCurrentUser() != null) {
            List<String> columns = Arrays.asList("user_id", "attempt_id", "answer_id", "question_id", "isCorrect", "occurredAt", "duration");
            createTableIfNeeded("qaMockExamAnswer", columns);

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT _id, attempt_id AS attemptID, user_id AS userID, answer_id AS answerID, question_id AS questionID, isCorrect, duration, occurredAt FROM qaMockExamAnswer ");
            // A null or empty attempt id returns all of the user's answers; single quotes in the
            // id are doubled before it goes into the literal.
            if (examAttemptID != null && !examAttemptID.isEmpty()) {
                queryBuilder.append(String.format("WHERE attemptID = '%1$s' AND user_id = '%2$s'", examAttemptID.replace("'", "''"), BendUserUtils.currentUserIdForDatabaseUsage()));
            } else {
                queryBuilder.append(String.format("WHERE user_id = '%s' ", BendUserUtils.currentUserIdForDatabaseUsage()));
            }
            List<HashMap<String, Object>> existingAnswersWithIDs = callSync(queryBuilder.toString());

            return existingAnswersWithIDs;
        }
        // With no signed-in user, the caller gets an empty list rather than null.
        return new ArrayList<HashMap<String, Object>>();
    }

    public void updateAnswer(HashMap<String, Object> answer) {
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("attempt_id", answer.get("attemptID"));
        entity.put("user_id", answer.get("userID"));
        entity.put("answer_id", answer.get("answerID"));
        entity.put("question_id", answer.get("questionID"));
        entity.put("duration", answer.get("duration"));
        entity.put("isCorrect", answer.get("isCorrect"));
        entity.put("occurredAt", answer.get("occurredAt"));
        entity.put("_id", answer.get("_id"));
        writeSync("qaMockExamAnswer", entity);
    }

}
