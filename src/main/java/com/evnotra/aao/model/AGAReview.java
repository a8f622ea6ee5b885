/*
 * Review reference: a name plus the mock-exam parameters used to open it.
 */
package com.evnotra.aao.model;

public class AGAReview {
    public String name;
    public AGAMockExamParams params;
}
