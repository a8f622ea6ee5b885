/*
 * Display model for one list item. It holds text and highlight fields, image sources, time and
 * date strings, grouping values, timespan and segment visibility settings, and favorite, closed
 * and selected flags.
 */
package com.evnotra.ammoshell.model;

import java.util.Date;

public class AMItem  extends AMModel{
    public boolean isFavorite;

	public boolean isClosed;
	public boolean isSelected;

    public String title;
    public String desc;
    public String highlightedTitle;
    public String highlightedSubtitle;
    public String type;
    public String screen;
    public String style;
    public String[] images;
    public String timestamp;
    public String thumbnailAvgColor;
    public String location;
    public String preformattedTimeInfo;
    public String categories;
    public String subtitle;
    public String accessoryScreen;
    public String aspectRatio;
    public String color;
    public String width;
    public String height;
    /**
     * Start and end times are kept as strings here; the Date fields are private.
     */
    public String startDateString;
    private Date startDate;
    public String startTime;
    public String endTime;
    private String endDateString;
    private Date endDate;
    private String time;
    public String numericValue;
    public String _id;
    /**
     * isChecked is a String, unlike the boolean isFavorite and isSelected.
     */
    public String isChecked;
    public AMTimespan displayInTimespan;
    public boolean isHiddenTemporarily;
    private String timestampDateString;
    private Date timestampDate;
    public String numberOfViews;
    public String overlaySrc;
    public String thumbnailSrc;
    public String sqlQuery;
    public AMTimespan hideInTimespan;
    public AMSegment[] hideForSegments;
    public AMSegment[] displayForSegments;
}
