/*
 * Serializable notification entry with six values: color, title, subtitle, thumbnail source,
 * screen and its own display time span. The constructor sets all six together, and each can be
 * changed later through its setter.
 */
package com.evnotra.ammoshell.ui.models;

/**
 * There is no no-argument constructor, so every instance is built with all six values, any of
 * which may be null.
 */
public class AMNotificationView implements java.io.Serializable {
    private String color;
    private String title;
    private String subtitle;
    private String thumbnailSrc;
    private String screen;
    /**
     * Each view carries its own time span beside the one held by AMNotificationTemplate or
     * AMNotificationListTemplate; no code here relates the two.
     */
    private DisplayInTimespan displayInTimespan;

    public AMNotificationView(String color, String title, String subtitle, String thumbnailSrc, String screen, DisplayInTimespan displayInTimespan) {
        this.color = color;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnailSrc = thumbnailSrc;
        this.screen = screen;
        this.displayInTimespan = displayInTimespan;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThumbnailSrc() {
        return thumbnailSrc;
    }

    public void setThumbnailSrc(String thumbnailSrc) {
        this.thumbnailSrc = thumbnailSrc;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }

    public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
        this.displayInTimespan = displayInTimespan;
    }
}
