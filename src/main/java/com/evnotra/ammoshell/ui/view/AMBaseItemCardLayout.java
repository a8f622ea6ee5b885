/*
 * Abstract card view for one list item: the constructor inflates the subclass layout into the
 * card, and setItem stores the item, item style and section style, then calls applyItem for
 * content before applyItemStyle for size. Subclasses supply the layout id and the content binding.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.evnotra.ammoshell.model.AMItem;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public abstract class AMBaseItemCardLayout extends CardView {

    protected AMItem mItemModel;
    protected AMItemStyle mItemStyleModel;

    protected AMSectionStyle mSectionStyleModel;

    /**
     * getLayoutResourceId runs here, before any subclass constructor body, so an override must not
     * read subclass fields.
     */
    public AMBaseItemCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getLayoutResourceId(), this);
    }

    public void setItem(AMItem itemModel, AMItemStyle itemStyle, AMSectionStyle sectionStyle) {
        mItemModel = itemModel;
        mItemStyleModel = itemStyle;
        mSectionStyleModel = sectionStyle;

        applyItem();
        applyItemStyle();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void findViews();

    protected abstract void setupViews();

    protected abstract void applyItem();

    /**
     * Item height beats section row height, and zero means unset: item 0 with row 60 gives 60,
     * while both 0 leave the height untouched. The section style is read only when item height is
     * 0. getLayoutParams() must already be non-null, so call setItem after the view has layout
     * params.
     */
    protected void applyItemStyle() {

        // style
        float height = 0;
        if(mItemStyleModel.height != 0) {
            height = mItemStyleModel.height;
        } else if(mSectionStyleModel.rowHeight != 0) {
            height = mSectionStyleModel.rowHeight;
        }

        if(height != 0) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), height);
        }

        if(mItemStyleModel.width != 0)
            getLayoutParams().width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
    }
}
