/*
 * Generic screen model: Section is the list type of one content's sections and Content is the
 * array that holds the contents; subclasses fix both types.
 */
package com.evnotra.ammoshell.model;

import java.util.List;
import java.util.Map;

public class AMScreen<Section extends List<? extends AMModel>, Content extends AMContentArray<Section, ? extends AMContent<Section>>> extends AMModel {

    public String _id;
    public String name;
    public String type;
    public Map<String, ?> params;
    public AMNavBar navbar;
    public AMToolBar toolbar;
    public AMTabBar tabBar;
    public boolean extendedNavbarForSegments;
    public Content content;

    /**
     * Returns null when no content is set; otherwise returns whatever the content array yields.
     */
    public AMContent<Section> getScreenContent() {
        if (content != null)
            return content.getContent();
        else
            return null;
    }

    /**
     * Header and footer are null here; AMListScreen overrides both.
     */
    public AMHeaderFooter getFooter(){
        return null;
    }

    public AMHeaderFooter getHeader(){
        return null;
    }
}
