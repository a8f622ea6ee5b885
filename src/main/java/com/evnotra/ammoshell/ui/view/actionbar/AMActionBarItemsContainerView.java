/*
 * Holds one side's row of action bar buttons. setItems replaces the stored items and rebuilds the
 * row. applyModel removes every AMActionBarItemView it added earlier, then creates one new view
 * per AMBarItem, each with the shared nav bar model.
 */
package com.evnotra.ammoshell.ui.view.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AMActionBarItemsContainerView extends LinearLayout {

    private AMBarItem[] mItems;
    private boolean mLeft;
    private AMNavBar mNavBarModel;

    /**
     * Tracks only the item views this container created, so a rebuild removes them without
     * touching other children.
     */
    private ArrayList<AMActionBarItemView> mItemViews;

    public AMActionBarItemsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_actionbar_items_container, this);

        mItemViews = new ArrayList<AMActionBarItemView>();
        findViews();
    }

    public void setItems(AMBarItem[] items, boolean left, AMNavBar navBarModel) {
        mNavBarModel = navBarModel;
        mItems = items;
        mLeft = left;
        applyModel();
    }

    //
    // private
    //

    private void findViews() {
    }

    private void applyModel() {
        // The items are copied into a new ArrayList, because reversing the fixed-size list from
        // Arrays.asList would reorder the caller's array. A null items array throws here.
        List<AMBarItem> itemsList = new ArrayList<AMBarItem>(Arrays.asList(mItems));
        // Each view is inserted at index 0, which reverses the iteration order. For [A,B,C], a
        // right container shows C,B,A, while a left container first reverses to C,B,A and ends up
        // showing A,B,C.
        if (mLeft)
            Collections.reverse(itemsList);

        for (AMActionBarItemView view : mItemViews) {
            this.removeView(view);
        }
        mItemViews.clear();

        for (AMBarItem item : itemsList) {
            AMActionBarItemView view = new AMActionBarItemView(getContext(), null);
            // addViewInLayout adds the child without requesting a new layout pass itself.
            this.addViewInLayout(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            // Every item gets the same left margin, taken from the m1 dimension.
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.m1);
            view.setModel(item, mNavBarModel);
            mItemViews.add(view);
        }
    }

}
