/*
 * Screen model for notes that binds the base screen to list sections and the notes content array,
 * adding nothing of its own.
 */
package com.evnotra.aao.model;

import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMNotesContentArray;
import com.evnotra.ammoshell.model.AMScreen;

import java.util.List;

public class AGANotesScreen extends AMScreen<List<AMListSection>, AMNotesContentArray> {
}
