/*
 * Feed item view using view_feed_v2. Its only styling change, made after the base item style,
 * centers the title text horizontally.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.evnotra.ammoshell.R;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
public class AMFeedV2View extends AMFeedView {

    public AMFeedV2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_v2;
    }


    protected void applyItemStyle() {
        super.applyItemStyle();

        // Set after super.applyItemStyle, so it is applied after the base style.
        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

}
