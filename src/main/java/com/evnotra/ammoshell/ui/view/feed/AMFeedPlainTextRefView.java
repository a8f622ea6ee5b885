/*
 * Shows a reference row. setItem copies the map's "reference" value into "title" before the base
 * class binds the item. applyItemStyle centres the title vertically and colors the divider from
 * the item style, or makes it transparent.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;

import java.util.Map;

public class AMFeedPlainTextRefView extends AMFeedView {

    private View mDividerView;

    public AMFeedPlainTextRefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mDividerView = findViewById(R.id.view_feed_divider);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_plain_text_ref;
    }

    @Override
    public void setItem(Map<String, Object> item, AMItemStyle itemStyleModel, AMSectionStyle sectionStyleModel) {
        String name = (String) item.get("reference");

        // This writes into the caller's map, so the map keeps the added title after the call.
        item.put("title", name);

        super.setItem(item, itemStyleModel, sectionStyleModel);
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);

        // dividerColor must be a string that Color.parseColor accepts.
        if (mItemStyleModel.dividerColor != null) {
            mDividerView.setBackgroundColor(Color.parseColor(mItemStyleModel.dividerColor));
        } else {
            mDividerView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
