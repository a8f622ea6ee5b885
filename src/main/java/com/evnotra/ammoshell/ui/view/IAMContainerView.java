/*
 * A view that accepts a whole AMFeedSection through setSection.
 */
package com.evnotra.ammoshell.ui.view;

import com.evnotra.ammoshell.model.AMFeedSection;

public interface IAMContainerView {

    public void setSection(AMFeedSection sectionModel);
}
