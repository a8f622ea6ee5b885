/*
 * Feed item view for the journals text-and-icon layout; its only change to the base item style is
 * that the title text is centered vertically.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.evnotra.ammoshell.R;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
public class AMFeedTextAndIconJournalsView extends AMFeedView {




    public AMFeedTextAndIconJournalsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_text_and_icon_journals;
    }


    protected void applyItemStyle() {
        super.applyItemStyle();

        // Set after super.applyItemStyle, so it is applied after whatever the base style does.
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
    }


}
