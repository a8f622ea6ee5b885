/*
 * Shows a journal row from the view_feed_plain_text_journals layout and centres the title
 * vertically after the base item style is applied.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.evnotra.ammoshell.R;

public class AMFeedPlainTextJournalsView extends AMFeedView {

    public AMFeedPlainTextJournalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_plain_text_journals;
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // Runs after super, so it replaces the base class's title gravity.
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
    }

}
