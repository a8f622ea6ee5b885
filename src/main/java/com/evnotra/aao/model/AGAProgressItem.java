/*
 * Item for a progress row: count text, an assessment and three progress part strings.
 */
package com.evnotra.aao.model;

public class AGAProgressItem extends AGAItem {
    public String countString;
    public String assessment;

    public String progressPart1;
    public String progressPart2;
    public String progressPart3;
}
