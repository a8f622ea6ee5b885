/*
 * Header or footer configuration used by AMContent, with titles, thumbnail, actions and a section
 * style.
 */
package com.evnotra.ammoshell.model;

public class AMHeaderFooter extends AMModel {
    public String title;
    public String subtitle;
    public String type;
    public String screen;
    public String thumbnailSrc;
    public AMActionItem[] actions;
    public boolean enableUserInteraction;
    public boolean dismissOnAction;
    public AMSectionStyle style;
}
