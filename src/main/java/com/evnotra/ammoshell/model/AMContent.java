package com.evnotra.ammoshell.model;

import java.util.List;
import java.util.Map;

/**
 * Generic content model for a screen. The Section type parameter fixes the concrete list type of
 * sections, so subclasses choose the section model while sharing the style maps, header and
 * footer, queries, grouping and sorting settings, and detail screens. Most fields are public for
 * direct binding, but multipleSelection, showSectionsIndex and reloadOnAppear are package-private,
 * and data is private.
 */
public class AMContent<Section extends List<? extends AMModel>> extends AMModel {


    public String title;
    public String desc;
    public String extension;
    public String type;
    public String dataSrc;
    /**
     * List of section models; its concrete type comes from the Section parameter.
     */
    public Section sections;
    public Map<String, AMItemStyle> itemStyle;
    public Map<String, AMSectionStyle> sectionStyle;
    public String separatorColor;
    public float headerHeight;
    public float footerHeight;
    public AMHeaderFooter header;
    public AMHeaderFooter footer;
    public String titleImage;
    public String background;
    /**
     * Nested content with the same section type, so the filter content keeps the parent's shape.
     */
    public AMContent<Section> filterContent;
    public AMTab tab;
    public AMLoadingIndicatorStyle loadingIndicator;
    public String searchParameterTemplate;
    public String initialItemID;
    public String groupBy;
    public String groupByUndefinedItemsSectionTitle;
    public String sortBy;
    public float heightMultiplierWhenInPopover;
    public AMErrorStyle error;
    public String _id;
    public Map<String, Object> alerts;
    public AMScreen detailScreen;
    public AMScreen notesScreen;
    public String searchQuery;
    public String showScreenHeader;
    public String showScreenFooter;
    boolean multipleSelection;
    public String favoritesQuery;
    public String favoritesCollectionName;
    public String viewedCollectionName;
    public boolean showSigninForAnonymous;
    boolean showSectionsIndex;
    boolean reloadOnAppear;
    public String sqlQuery;
    public String sqlDbName;
    public String sortByDateAscending;
    private Object data;

}
