/*
 * Adapter base that lets subclasses turn off swiping for single rows; by default every row can
 * swipe.
 */
package com.evnotra.ammoshell.ui.view.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
