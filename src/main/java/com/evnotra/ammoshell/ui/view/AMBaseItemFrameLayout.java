/*
 * FrameLayout version of the same item-view pattern: the layout is inflated in the constructor,
 * and setItem stores the three models then calls applyItem and then applyItemStyle. Unlike its
 * siblings, it always writes a height.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evnotra.ammoshell.model.AMItem;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public abstract class AMBaseItemFrameLayout extends FrameLayout {

    protected AMItem mItemModel;
    protected AMItemStyle mItemStyleModel;
    protected AMSectionStyle mSectionStyleModel;

    public AMBaseItemFrameLayout(Context context, AttributeSet attrs) {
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
     * Height is the item height, else the section row height, else the section height, each
     * skipped when zero. For example 0, 0, 44 gives 44. When all three are zero the converted 0 is
     * still written. The section style must be non-null whenever the item height is 0.
     */
    protected void applyItemStyle() {

        // style
        getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(),
                mItemStyleModel.height != 0 ? mItemStyleModel.height :
                        mSectionStyleModel.rowHeight != 0 ? mSectionStyleModel.rowHeight : mSectionStyleModel.height);

        // Width only ever comes from the item style, and zero keeps whatever width the params
        // already hold.
        if(mItemStyleModel.width != 0)
            getLayoutParams().width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
    }
}
