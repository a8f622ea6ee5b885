/*
 * Shows an author row. setItem copies the map's "name" to "title" and "affiliations" to "subtitle"
 * before the base class binds the item. applyItemStyle centres both texts vertically and colors
 * the divider from the item style.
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

public class AMFeedPlainTextAuthorsView extends AMFeedView {

    private View mDividerView;

    public AMFeedPlainTextAuthorsView(Context context, AttributeSet attrs) {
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
        return R.layout.view_feed_plain_text_authors;
    }

    @Override
    public void setItem(Map<String, Object> item, AMItemStyle itemStyleModel, AMSectionStyle sectionStyleModel) {
        String name = (String) item.get("name");
        String affiliations = (String) item.get("affiliations");

        // The caller's map is changed in place, and affiliations must be present; a leading [" and
        // a trailing "] are stripped, so ["Dept of Physics"] becomes Dept of Physics.
        item.put("title", name);
        item.put("subtitle", affiliations.replace("[\"", "").replace("\"]", ""));

        super.setItem(item, itemStyleModel, sectionStyleModel);
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        mSubtitleTextView.setGravity(Gravity.CENTER_VERTICAL);

        // Without a divider color the divider is made transparent; a given color must be a string
        // that Color.parseColor accepts.
        if (mItemStyleModel.dividerColor != null) {
            mDividerView.setBackgroundColor(Color.parseColor(mItemStyleModel.dividerColor));
        } else {
            mDividerView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
