package com.evnotra.ammoshell.ui.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One person of an AMProfileCarouselCell, read by Gson (dates in yyyy-MM-dd'T'HH:mm:ssZ).
 * startTime and endTime are the times of the person's session, if any.
 */
public class AMProfileItem implements Serializable {

    private String fullname;
    private String subtitle;
    private String organizationName;
    private Date startTime;
    private Date endTime;
    private String thumbnailSrc;
    private String screen;
    private DisplayInTimespan displayInTimespan;

    public String getFullname() {
        return fullname;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getThumbnailSrc() {
        return thumbnailSrc;
    }

    public String getScreen() {
        return screen;
    }

    public DisplayInTimespan getDisplayInTimespan() {
        return displayInTimespan;
    }
}
