/*
 * Common style fields, namely margins, type, label styles, heights and colors, that section styles
 * build on.
 */
package com.evnotra.ammoshell.model;

public class AMStyle extends AMModel {

    public float marginRight;
    public float marginLeft;
    public float marginTop;
    public float marginBottom;
    public String type;
    public AMLabelStyle title;
    public AMLabelStyle subtitle;
    public AMLabelStyle link;
    public float height;
    public float rowHeight;
    public String itemBackgroundColor;
    public String backgroundColor;
    public String dividerColor;
    public String roundedViewBackgroundColor;

    /**
     * Copies each field, but the label styles are the same objects, so changing one changes both
     * styles; userInfo and analytics come through AMModel's copy constructor.
     */
    public AMStyle(AMStyle styleModel) {
        super(styleModel);

        this.marginRight = styleModel.marginRight;
        this.marginLeft = styleModel.marginLeft;
        this.marginTop = styleModel.marginTop;
        this.marginBottom = styleModel.marginBottom;
        this.type = styleModel.type;
        this.title = styleModel.title;
        this.subtitle = styleModel.subtitle;
        this.link = styleModel.link;
        this.height = styleModel.height;
        this.rowHeight = styleModel.rowHeight;
        this.itemBackgroundColor = styleModel.itemBackgroundColor;
        this.backgroundColor = styleModel.backgroundColor;
        this.dividerColor = styleModel.dividerColor;
        this.roundedViewBackgroundColor = styleModel.roundedViewBackgroundColor;
    }

    /**
     * Leaves the floats at 0 and the references null.
     */
    public AMStyle() {
    }
}
