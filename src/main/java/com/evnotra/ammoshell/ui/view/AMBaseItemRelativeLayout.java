/*
 * RelativeLayout item view for a map-based item. It follows the same inflate-then-setItem flow as
 * its siblings and adds defaults for a missing item style and a zero height.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.model.AMStyle;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.Map;

public abstract class AMBaseItemRelativeLayout extends RelativeLayout {

    protected Map<String, Object> mItemModel;
    protected AMItemStyle mItemStyleModel;
    /**
     * Typed as AMStyle while setItem passes an AMSectionStyle, so AMSectionStyle must be
     * assignable to AMStyle; rowHeight is read through this wider type.
     */
    protected AMStyle mSectionStyleModel;

    public AMBaseItemRelativeLayout(Context context, AttributeSet attrs) {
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

    protected void applyItemStyle() {

        // A null item style, as AMCursorItemView.setCursor can pass, resets the size to
        // wrap-content height and match-parent width and skips the rest.
        if(mItemStyleModel == null) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return;
        }

        // style
        float height = 0;
        if(mItemStyleModel.height != 0) {
            height = mItemStyleModel.height;
        } else if(mSectionStyleModel != null && mSectionStyleModel.rowHeight != 0) {
            height = mSectionStyleModel.rowHeight;
        }

        if(height != 0) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), height);
        } else {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if(mItemStyleModel.width != 0)
            getLayoutParams().width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
    }
}
