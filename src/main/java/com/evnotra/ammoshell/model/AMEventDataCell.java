package com.evnotra.ammoshell.model;

import com.evnotra.ammoshell.ui.models.DisplayInTimespan;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a DisplayInTimespan with a list of event items. The no-argument constructor starts with an
 * empty list and a new timespan; the other stores the given references as they are.
 */
public class AMEventDataCell {

	private DisplayInTimespan displayInTimespan;
	private List<AMEventItem> items;
		
	public AMEventDataCell() {
		items = new ArrayList<AMEventItem>();
		displayInTimespan = new DisplayInTimespan();
	}
	
	public AMEventDataCell(DisplayInTimespan displayInTimespan, List<AMEventItem> items) {
		this.displayInTimespan = displayInTimespan;
		this.items = items;
	}

	public DisplayInTimespan getDisplayInTimespan() {
		return displayInTimespan;
	}
	public void setDisplayInTimespan(DisplayInTimespan displayInTimespan) {
		this.displayInTimespan = displayInTimespan;
	}
	/**
	 * Returns the stored list itself, so adding to it changes this cell.
	 */
	public List<AMEventItem> getItems() {
		return items;
	}	
}
