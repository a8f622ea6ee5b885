/*
 * Parameters passed to open a mock exam: exam, content type, title, attempt and data source.
 */
package com.evnotra.aao.model;

public class AGAMockExamParams {
    public String examID;
    public String contentType;
    public String title;
    public String attemptID;
    public String dataSrc;
}
