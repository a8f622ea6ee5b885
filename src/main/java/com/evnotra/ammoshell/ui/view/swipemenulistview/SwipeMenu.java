package com.evnotra.ammoshell.ui.view.swipemenulistview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a row of a {@link SwipeMenuListView} is swiped to the left. A
 * {@link SwipeMenuCreator} fills it once per row view; the buttons are laid out from left to right
 * in the order added, each as wide as its layout params say (72dp when they say nothing).
 */
public class SwipeMenu {

    private final Context mContext;
    private final List<View> mMenuItems = new ArrayList<>();
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(View item) {
        mMenuItems.add(item);
    }

    public List<View> getMenuItems() {
        return mMenuItems;
    }

    /**
     * The adapter's view type of the rows this menu belongs to, so a creator can give different
     * rows different buttons.
     */
    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }
}
