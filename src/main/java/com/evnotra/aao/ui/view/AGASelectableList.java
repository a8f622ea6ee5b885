/*
 * Groups SelectableListItem children into a choice list: it selects the first item by default,
 * reports the selected child's id and passes one change listener to every item. setItems fills
 * item texts from an array by position, and the last child serves as the "other" option with a
 * comment field. Children of other types are skipped by every loop except selectItem and the
 * comment methods, which use raw child positions.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evnotra.aao.R;

public class AGASelectableList extends LinearLayout {

    private String[] mItems;

    public AGASelectableList(Context context) {
        super(context);
        initDefaultState();
    }

    public AGASelectableList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultState();
    }

    /**
     * The constructors run before XML children are added, so their loop finds nothing. This call
     * selects the first item once inflation has added the children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initDefaultState();
    }

    /**
     * Only marks the first SelectableListItem as selected. It does not clear any other.
     */
    public void initDefaultState() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableListItem) {
                getChildAt(i).setSelected(true);
                return;
            }
        }
    }

    /**
     * Returns the view id of the first selected item, or 0 when none is selected.
     */
    public int getSelectedId() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableListItem && getChildAt(i).isSelected()) {
                return getChildAt(i).getId();
            }
        }

        return 0;
    }

    /**
     * index is a position among all children, not only SelectableListItem ones.
     */
    public void selectItem(int index) {
        getChildAt(index).setSelected(true);
    }

    public void setOnChangeListener(SelectableListItem.OnSelectedChange listener) {

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableListItem) {
                ((SelectableListItem) getChildAt(i)).setChangeListener(listener);
            }
        }
    }

    public void setItems(String[] items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Item i gets mItems[i] and its position. With 3 strings and 4 items, the fourth keeps its
     * text. Call only after setItems, since it reads mItems.
     */
    private void notifyDataSetChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SelectableListItem && mItems.length > i) {
                ((SelectableListItem) getChildAt(i)).setText(mItems[i], i);
            }
        }
    }

    /**
     * Occupies the last item for the "other" option text view
     */
    public void setCommentForOther(String comment) {
        // Requires the last child to be a SelectableListItem with a comments_container view, which
        // is made visible.
        if(getChildCount() > 0) {
            SelectableListItem item = (SelectableListItem) getChildAt(getChildCount() - 1);
            item.setComment(comment);
            item.findViewById(R.id.comments_container).setVisibility(VISIBLE);
        }
    }

    /**
     * Returns an empty string when the list has no children.
     */
    public String getComment() {
        if(getChildCount() > 0) {
            return ((SelectableListItem) getChildAt(getChildCount() - 1)).getComment();
        }

        return "";
    }
}
