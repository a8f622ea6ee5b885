/*
 * Single-method callback that receives a SwipeMenu to build up.
 */
package com.evnotra.ammoshell.ui.view.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
