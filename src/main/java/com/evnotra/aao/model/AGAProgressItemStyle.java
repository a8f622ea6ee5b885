/*
 * Progress item style built from a generic style, whose userInfo map supplies the icon, three
 * tints and a nested progress map.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMItemStyle;

import java.util.Map;

public class AGAProgressItemStyle extends AMItemStyle {
    public String icon;

    public String tintDontKnow;
    public String tintSomewhatKnow;
    public String tintKnow;

    public AGAProgressStyle progress;


    /**
     * userInfo must hold a "progress" map, because AGAProgressStyle reads from that map directly.
     * The icon and tint values must be strings or absent, because each cast to String throws on
     * any other type.
     */
    public AGAProgressItemStyle(AMItemStyle style){
        super(style);

        this.icon = (String)style.userInfo.get("icon");

        this.tintDontKnow = (String)style.userInfo.get("tintDontKnow");
        this.tintSomewhatKnow = (String)style.userInfo.get("tintSomewhatKnow");
        this.tintKnow = (String)style.userInfo.get("tintKnow");

        this.progress = new AGAProgressStyle((Map<String, Object>)style.userInfo.get("progress"));
    }
}
