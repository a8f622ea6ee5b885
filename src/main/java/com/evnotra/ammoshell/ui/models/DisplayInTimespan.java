package com.evnotra.ammoshell.ui.models;

import com.evnotra.ammoshell.model.AMDisplayInTimespan;

/**
 * The timespan of a feed widget or of one of its items, read by Gson from the widget's JSON
 * ({"start": ..., "end": ..., "timezone": ...}). A new one, with neither end set, contains every
 * moment.
 */
public class DisplayInTimespan extends AMDisplayInTimespan {

    public DisplayInTimespan() {
    }
}
