/*
 * Abstract cursor-bound relative item view: the constructor looks up and sets up views after the
 * base inflation, and setCursor stores the cursor and item style before applying content and size.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import com.evnotra.ammoshell.model.AMItemStyle;

public abstract class AMCursorItemView extends AMBaseItemRelativeLayout {

    protected Cursor mCursor;

    public AMCursorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    /**
     * mItemModel and mSectionStyleModel are left unchanged here.
     */
    public void setCursor(Cursor cursor, AMItemStyle itemStyle) {
        mCursor = cursor;
        mItemStyleModel = itemStyle;

        applyItem();
        applyItemStyle();
    }
}
