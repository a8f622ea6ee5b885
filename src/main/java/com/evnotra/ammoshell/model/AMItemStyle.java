/*
 * Item style that extends AMStyle with a label style for each text part, a thumbnail style, and
 * colors, insets and chevron settings. It can be copied field by field or reduced to an
 * AMSectionStyle that carries only the shared base fields.
 */
package com.evnotra.ammoshell.model;

public class AMItemStyle extends AMStyle  {
    public AMLabelStyle button;


    public AMLabelStyle desc;
    public AMLabelStyle social;
    public AMLabelStyle text;
    public AMLabelStyle placeholder;
    public AMLabelStyle numericLabel;
    public AMThumbnailStyle thumbnail;
    public AMLabelStyle timeInfo;
    public AMLabelStyle locationInfo;
    public AMLabelStyle category;
    public String accessoryType;
    public String colorCode;
    public String favoriteIconSrc;
    public String selectedFavoriteIconSrc;
    public float width;
    public String selectedBackgroundColor;
    public String buttonBackground;
    public String borderColor;
    public String switchColor;
    public String tint;
    public float leftSeparatorInset;
    public float rightSeparatorInset;
    public float interItemWidth;
    public boolean hideChevron;
    public String chevronColor;
    public float chevronWidth;

    public AMItemStyle() {
        super();
    }

    /**
     * The source's base fields are handed to super(itemStyle), then each field declared here is
     * assigned. Nested styles such as button and thumbnail are shared by reference, not cloned, so
     * changing one changes it in both copies. A new field must also be added here, or copies will
     * lose it.
     */
    public AMItemStyle(AMItemStyle itemStyle) {
        super(itemStyle);
        this.button = itemStyle.button;
        this.desc = itemStyle.desc;
        this.social = itemStyle.social;
        this.text = itemStyle.text;
        this.placeholder = itemStyle.placeholder;
        this.numericLabel = itemStyle.numericLabel;
        this.thumbnail = itemStyle.thumbnail;
        this.timeInfo = itemStyle.timeInfo;
        this.locationInfo = itemStyle.locationInfo;
        this.category = itemStyle.category;
        this.accessoryType = itemStyle.accessoryType;
        this.colorCode = itemStyle.colorCode;
        this.favoriteIconSrc = itemStyle.favoriteIconSrc;
        this.selectedFavoriteIconSrc = itemStyle.selectedFavoriteIconSrc;
        this.width = itemStyle.width;
        this.selectedBackgroundColor = itemStyle.selectedBackgroundColor;
        this.buttonBackground = itemStyle.buttonBackground;
        this.borderColor = itemStyle.borderColor;
        this.switchColor = itemStyle.switchColor;
        this.tint = itemStyle.tint;
        this.leftSeparatorInset = itemStyle.leftSeparatorInset;
        this.rightSeparatorInset = itemStyle.rightSeparatorInset;
        this.interItemWidth = itemStyle.interItemWidth;
        this.hideChevron = itemStyle.hideChevron;
        this.chevronColor = itemStyle.chevronColor;
        this.chevronWidth = itemStyle.chevronWidth;

    }

    /**
     * Builds a new section style only from fields inherited from AMStyle: type, titles, height,
     * background and divider colors, the four margins, and the rounded view background. Label,
     * thumbnail and chevron settings are not carried over.
     */
    public AMSectionStyle toSectionStyle() {
        AMSectionStyle sectionStyle = new AMSectionStyle();
        sectionStyle.type = type;
        sectionStyle.title = title;
        sectionStyle.subtitle = subtitle;
        sectionStyle.height = height;
        sectionStyle.backgroundColor = backgroundColor;
        sectionStyle.dividerColor = dividerColor;
        sectionStyle.marginRight = marginRight;
        sectionStyle.marginLeft = marginLeft;
        sectionStyle.marginTop = marginTop;
        sectionStyle.marginBottom = marginBottom;
        sectionStyle.roundedViewBackgroundColor = roundedViewBackgroundColor;
        return sectionStyle;
    }
}
