/*
 * One mock-exam question: its ID, its number, a title and a collection ID.
 */
package com.evnotra.aao.model;

public class AGAMockExamQuestion {
    public String id;
    public int number;
    public String title;
    public String collectionID;
}
