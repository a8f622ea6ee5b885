/*
 * Mock exam summary built from a loosely typed map, holding state flags, a title, IDs for the
 * current and previous attempts, and previous results.
 */
package com.evnotra.aao.model;

import java.util.Map;

public class AGAMockExam {
    public boolean completed;
    public boolean inProgress;
    public boolean disabled;

    public String previousResults;
    public String previousAttemptID;

    public String title;
    public String id;
    public String attemptID;

    /**
     * Each value is read through toString, so a Boolean true or the text "true" in any letter case
     * sets a flag. A missing key leaves the flag false or the string empty, so no field is left
     * null.
     */
    public static AGAMockExam fromDict(Map<String, Object> map){
        AGAMockExam mockExam = new AGAMockExam();
        mockExam.completed = map.get("completed") != null?Boolean.valueOf(map.get("completed").toString()) : false;
        mockExam.disabled = map.get("disabled") != null?Boolean.valueOf(map.get("disabled").toString()) : false;
        mockExam.inProgress = map.get("inProgress") != null?Boolean.valueOf(map.get("inProgress").toString()) : false;

        mockExam.title = map.get("title") != null?map.get("title").toString() : "";
        // The ID is read from the "_id" key, not from "id".
        mockExam.id = map.get("_id") != null?map.get("_id").toString() : "";
        mockExam.attemptID = map.get("attemptID") != null?map.get("attemptID").toString() : "";
        mockExam.previousResults = map.get("previousResults") != null?map.get("previousResults").toString() : "";
        mockExam.previousAttemptID = map.get("previousAttemptID") != null?map.get("previousAttemptID").toString() : "";

        return mockExam;
    }
}
