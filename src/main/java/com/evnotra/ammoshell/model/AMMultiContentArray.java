/*
 * Names the content array type for list sections, which AMTabsScreen uses.
 */
package com.evnotra.ammoshell.model;

import java.util.List;

public class AMMultiContentArray extends AMContentArray<List<AMListSection>,AMContent<List<AMListSection>>> {
}
