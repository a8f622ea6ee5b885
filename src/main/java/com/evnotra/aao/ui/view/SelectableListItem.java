/*
 * A list row that shows a title, a selection indicator image and a comment, and carries an integer
 * index set together with the title. A click changes the selection and reports the new state and
 * the index to an optional OnSelectedChange listener. When the parent is an AGASelectableList, the
 * click first deselects every SelectableListItem in it and hides each one's comments container, so
 * only the clicked row can end up selected.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;

/**
 * Selectable list item showing a title, a selection indicator and a comment.
 */
public class SelectableListItem extends RelativeLayout {

    /**
     * The index given to setText is returned by getItem and passed to the listener, and it stays 0
     * until setText is called.
     */
    private int mIndex;
    private ImageView indicatorImg;
    private boolean isSelected = false;
    private OnSelectedChange changeListener;
    private TextView titleTxv;

    public SelectableListItem(Context context) {
        super(context);
        initView(context);
    }

    public SelectableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_selectable_credit_list_item, this);
        titleTxv = (TextView) findViewById(R.id.item_title_txv);
        indicatorImg = (ImageView) findViewById(R.id.indicator_img);
        // The indicator starts hidden to match the initial isSelected value of false.
        indicatorImg.setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParent() instanceof AGASelectableList) {
                    AGASelectableList parent = (AGASelectableList) SelectableListItem.this.getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChildAt(i) instanceof SelectableListItem) {
                            parent.getChildAt(i).setSelected(false);
                            // This hides the comments of every item, the clicked one included, and
                            // this click handler never makes them visible again.
                            parent.getChildAt(i).findViewById(R.id.comments_container).setVisibility(GONE);
                        }
                    }
                }
                // After the loop this row is always false, so inside an AGASelectableList a click
                // always selects it and never deselects it. Without such a parent the click simply
                // toggles.
                setSelected(!isSelected());
                if (changeListener != null) {
                    changeListener.selectedChanged(SelectableListItem.this, isSelected(), mIndex);
                }
            }
        });
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        // INVISIBLE keeps the indicator's layout space, so the title does not move when the
        // selection changes.
        indicatorImg.setVisibility(this.isSelected ? VISIBLE : INVISIBLE);
    }

    public void setChangeListener(OnSelectedChange changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The title and index are set in one call, so the index reported to the listener belongs to
     * the text that is showing.
     */
    public void setText(String text, int index) {
        this.titleTxv.setText(text);
        this.mIndex = index;
    }

    public int getItem() {
        return mIndex;
    }

    public String getText() {
        return this.titleTxv.getText().toString();
    }

    public void setComment(String comment) {
        TextView item_comments_txv = ((TextView) this.findViewById(R.id.item_comments_txv));
        // If the layout has no comment TextView, the call does nothing.
        if (item_comments_txv != null)
            item_comments_txv.setText(comment);
    }

    public String getComment() {
        return ((TextView) this.findViewById(R.id.item_comments_txv)).getText().toString();
    }

    public interface OnSelectedChange {
        void selectedChanged(SelectableListItem view, boolean isChecked, int item);
    }
}
