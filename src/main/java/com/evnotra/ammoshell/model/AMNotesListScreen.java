/*
 * Screen type whose sections are AMNotesListSection lists; it adds no members.
 */
package com.evnotra.ammoshell.model;

import java.util.List;

public class AMNotesListScreen extends AMScreen<List<AMNotesListSection>, AMContentArray<List<AMNotesListSection>, AMContent<List<AMNotesListSection>>>> {

}
