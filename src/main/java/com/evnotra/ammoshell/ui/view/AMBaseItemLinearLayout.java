/*
 * LinearLayout item view whose item model is a string-keyed map rather than a typed item. The
 * constructor inflates the subclass layout, and setItem stores the map and both styles, then calls
 * applyItem and then applyItemStyle. Subclasses call findViews and setupViews themselves.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.Map;

public abstract class AMBaseItemLinearLayout extends LinearLayout {

    /**
     * Keys and value types are interpreted only by subclass applyItem code.
     */
    protected Map<String, Object> mItemModel;
    protected AMItemStyle mItemStyleModel;
    protected AMSectionStyle mSectionStyleModel;

    public AMBaseItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getLayoutResourceId(), this);
    }

    public void setItem(Map<String, Object> itemModel, AMItemStyle itemStyle, AMSectionStyle sectionStyle) {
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
     * The item style must be non-null, but the section style may be null. Item 0 with no section
     * style leaves the height unchanged. Item 0 with row 48 gives 48.
     */
    protected void applyItemStyle() {

        float height = 0;
        if(mItemStyleModel.height != 0) {
            height = mItemStyleModel.height;
        } else if(mSectionStyleModel != null && mSectionStyleModel.rowHeight != 0) {
            height = mSectionStyleModel.rowHeight;
        }

        if(height != 0) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), height);
        }

        if(mItemStyleModel.width != 0)
            getLayoutParams().width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
    }
}
