package com.evnotra.ammoshell.wrapper;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFeedSection;

/**
 * A non-empty section list whose first element is an AMFeedSection picks the feed wrapper before
 * type is read; otherwise type "feed" decides, and everything else is a list.
 */
public class AMContentWrapperFactory {

    /**
     * Maps each content type (list, feed, etc) to an Content Wrapper
     *
     * @param content whose sections is being used to map it to a wrapper
     * @return a wrapper for one type of content
     */
    public static AMContentWrapper getWrapper(AMContent content) {
        AMContentWrapper wrapper;
        if ((content.sections != null && content.sections.size() > 0
                && (content.sections.get(0) instanceof AMFeedSection)) || content.type.equals("feed")) {
            wrapper = new AMFeedContentWrapper();
        } else {
            wrapper = new AMListContentWrapper();
        }
        return wrapper;
    }
}
