/*
 * Holds one card's title, subtitle, color, target screen and display timespan. Nothing in the
 * class assigns these fields, so each getter returns null until deserialization fills the field.
 */
package com.evnotra.ammoshell.model;

import com.evnotra.ammoshell.ui.models.DisplayInTimespan;

import java.io.Serializable;

/**
 * One card of an event carousel (AMEventCarouselCell), read by Gson from the widget's JSON.
 */
public class AMEventItem implements Serializable {

    private String title;
    private String subtitle;
    private String color;
    private String screen;
    private DisplayInTimespan displayInTimespan;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getColor() {
        return color;
    }

    public String getScreen() {
        return screen;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }
}
