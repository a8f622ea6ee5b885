/*
 * A user's answer and assessment for one question, serializable and also turned into a map for
 * storage.
 */
package com.evnotra.aao.model;

import com.evnotra.aao.data.sync.provider.BendUserUtils;
import com.evnotra.ammoshell.model.AMNote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AGAUserAttempt implements Serializable {

    public String attemptID;
    public String questionID;
    public String userID;

    public String answerID;
    public String answerResult;
    public String assessment;

    public List<AMNote> notes;
    public long occurredAt;

    /**
     * The user ID is taken from BendUserUtils when the attempt is created. attemptID joins the
     * question ID and the user ID, so question "q1" and user "u7" give "q1-u7" and each user has
     * one attempt ID per question.
     */
    public AGAUserAttempt(String questionID, String answerID, String answerResult, String assessment) {
        this.questionID = questionID;
        this.userID = BendUserUtils.currentUserIdForDatabaseUsage();
        this.attemptID = questionID + "-" + BendUserUtils.currentUserIdForDatabaseUsage();
        this.answerID = answerID;
        this.answerResult = answerResult;
        this.assessment = assessment;
        this.notes = new ArrayList<>();
        // Multiplying milliseconds by 1,000,000 gives nanoseconds with only millisecond precision.
        // For example, 1,700,000,000,000 ms becomes 1.7e18, which is still below Long.MAX_VALUE.
        occurredAt = System.currentTimeMillis() * 1000000L;
    }

    /**
     * Builds a new map keyed by field name. The notes list itself is placed in the map, not a copy
     * of it.
     */
    public HashMap<String, Object> toDictionary() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("questionID", questionID);
        map.put("userID", userID);
        map.put("attemptID", attemptID);
        map.put("answerID", answerID);
        map.put("answerResult", answerResult);
        map.put("assessment", assessment);
        map.put("notes", notes);
        map.put("occurredAt", occurredAt);
        return map;
    }
}
