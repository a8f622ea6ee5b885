/*
 * Builds a progress item style from an item style, pulling the icon, tint and progress settings
 * out of its userInfo map.
 */
package com.evnotra.ammoshell.model;

import java.util.Map;

public class AMProgressItemStyle extends AMItemStyle {

    public String icon;
    public String tintDontKnow;
    public String tintSomewhatKnow;
    public String tintKnow;
    public AMProgressStyle progress;

    /**
     * userInfo must be non-null and hold a progress map; string values are cast directly, so a
     * value of another type throws ClassCastException.
     */
    public AMProgressItemStyle(AMItemStyle styleModel) {
        super(styleModel);
        this.icon = (String)styleModel.userInfo.get("icon");
        this.tintDontKnow = (String)styleModel.userInfo.get("tintDontKnow");
        this.tintSomewhatKnow = (String)styleModel.userInfo.get("tintSomewhatKnow");
        this.tintKnow = (String)styleModel.userInfo.get("tintKnow");
        this.progress = new AMProgressStyle((Map<String, Object>)styleModel.userInfo.get("progress"));
    }
}
