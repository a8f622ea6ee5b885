package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of audio items (AMMediaCell widget or a dataSet row), read by Gson.
 */
public class AMMediaModel implements Serializable {

    private List<AMMediaItem> items = new ArrayList<>();

    public List<AMMediaItem> getItems() {
        return items;
    }

    /**
     * One audio item. screen opens it, e.g. "media-viewer?_id=..&title=..&desc=..&src=..".
     * Serializable, because lists of items are handed to the media screen.
     */
    public static class AMMediaItem implements Serializable {
        private String title;
        private String subtitle;
        /**
         * Shown as given, e.g. "12:30".
         */
        private String duration;
        private String screen;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDuration() {
            return duration;
        }

        public String getScreen() {
            return screen;
        }
    }
}
