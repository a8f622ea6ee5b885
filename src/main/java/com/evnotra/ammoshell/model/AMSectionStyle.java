/*
 * Section style that adds card look settings to AMStyle and can produce an item style.
 */
package com.evnotra.ammoshell.model;

public class AMSectionStyle extends AMStyle {

    public float cornerRadius;
    public float cardInset;
    public float shadowOpacity;
    public String icons;
    public String selectedIcons;
    public boolean centerLabelsVertically;
    public String text;

    /**
     * The card look starts disabled unless the data sets this to false.
     */
    public boolean disableCardLook = true;

    public AMSectionStyle() {
    }

    /**
     * Copies type, labels, height, colors and margins; rowHeight, link, itemBackgroundColor and
     * the section-only fields are not carried over.
     */
    public AMItemStyle toItemStyle(){
        AMItemStyle itemStyle = new AMItemStyle();

        itemStyle.type = this.type;
        itemStyle.title = this.title;
        itemStyle.subtitle = this.subtitle;
        itemStyle.height = this.height;
        itemStyle.backgroundColor = this.backgroundColor;
        itemStyle.dividerColor = this.dividerColor;
        itemStyle.marginRight = this.marginRight;
        itemStyle.marginLeft = this.marginLeft;
        itemStyle.marginTop = this.marginTop;
        itemStyle.marginBottom = this.marginBottom;

        itemStyle.roundedViewBackgroundColor = this.roundedViewBackgroundColor;

        return itemStyle;
    }
}
