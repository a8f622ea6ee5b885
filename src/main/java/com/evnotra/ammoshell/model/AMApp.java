/*
 * Root app configuration holding styles, colors, screens and bar settings; load builds it from a
 * JSON asset using the static gson inherited through AMModel.
 */
package com.evnotra.ammoshell.model;

import android.content.Context;

import com.evnotra.ammoshell.utils.AMAssetsUtils;

import java.util.Map;

public class AMApp extends AMModel {
    public String version;
    public String template;
    public Map<String, AMItemStyle> itemStyle;
    public Map<String, AMSectionStyle> sectionStyle;
    public Map<String, String> colors;
    public Map<String, AMScreen> screens;
    public AMNavBar navbar;
    public AMToolBar toolbar;
    public AMTabBar tabbar;
    public boolean opaqueBars;
    public String statusBarColor;

    static public AMApp load(Context context, String info) {
        String asset = null;
        if (info.startsWith("documents://")) {
            asset = AMAssetsUtils.getContent(context, info.replace("documents://", ""));
        }

        if (asset != null) {
            try {
                AMApp m = gson.fromJson(asset, AMApp.class);

                return m;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
