/*
 * Screen whose content is an AMMultiContentArray of list sections.
 */
package com.evnotra.ammoshell.model;

import java.util.List;

public class AMTabsScreen extends AMScreen<List<AMListSection>, AMMultiContentArray> {
}
