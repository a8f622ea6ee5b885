/*
 * Generic RelativeLayout section view: the constructor inflates the subclass layout, and setItem
 * stores a section model of any type plus a style, then calls applySection and then
 * applySectionStyle.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.model.AMStyle;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public abstract class AMBaseSectionRelativeLayout<T> extends RelativeLayout {

    protected T mSectionModel;
    protected AMStyle mSectionStyleModel;

    public AMBaseSectionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(getLayoutResourceId(), this);
    }

    public void setItem(T sectionModel, AMStyle sectionStyle) {
        mSectionModel = sectionModel;
        mSectionStyleModel = sectionStyle;

        applySection();
        applySectionStyle();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void findViews();

    protected abstract void setupViews();

    protected abstract void applySection();

    /**
     * The style height is applied with no zero check, so a height of 0 is converted and set as is.
     * A null style falls back to 44. Layout params must exist first.
     */
    protected void applySectionStyle() {
        if (mSectionStyleModel != null)
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.height);
        else
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 44);
    }
}
