/*
 * Configuration for one feed section: data source, style names, titles, collapse and visibility
 * flags, timespans for display or hiding, segment lists, and the AMFeedData holding its items.
 */
package com.evnotra.ammoshell.model;

public class AMFeedSection extends AMModel {
    public String type;
    public String className;
    public String dataSrc;
    public String dataSet;
    public String title;
    public String sectionStyle;
    public String itemStyle;
    public String footerStyle;
    public String subtitle;
    public AMTimespan displayInTimespan;
    public boolean isHiddenTemporarily;
    public boolean hidesOthersWhenExpanded;
    public boolean isCollapsed;
    public String collapsedSectionStyle;
    public String collapsedTitle;
    public String collapsedSubtitle;
    public AMTimespan hideInTimespan;
    public boolean isHidden;
    public AMFeedData data;
    public boolean enableUserInteraction;
    public boolean keepVisibleIfEmpty;
    public boolean detailsPagingEnabled;
    public String sqlQuery;

    public AMSegment[] hideForSegments;
    public AMSegment[] displayForSegments;

}
