/*
 * Screen model for a filter list that binds the base screen to filter-list sections and to a
 * content array of content over those sections, adding nothing of its own.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMContentArray;
import com.evnotra.ammoshell.model.AMFilterListSection;
import com.evnotra.ammoshell.model.AMScreen;

import java.util.List;

public class AGAFilterListScreen extends AMScreen<List<AMFilterListSection>, AMContentArray<List<AMFilterListSection>, AMContent<List<AMFilterListSection>>>> {
}
