/*
 * Feed item view that only swaps in the view_feed_social layout; binding and styling come from
 * AMFeedView as they are.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.evnotra.ammoshell.R;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class AMFeedSocialView extends AMFeedView {

    public AMFeedSocialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_social;
    }

}
