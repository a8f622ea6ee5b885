/*
 * List item for a mock exam that links the exam and its review, the in-progress state as text, and
 * the attempt IDs.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItem;

public class AGAMockExamItem extends AMItem {
    public AGAExam exam;
    public String inProgress;
    public String previousResults;
    public String previousAttemptID;
    public String attemptID;
    public AGAReview review;
}
