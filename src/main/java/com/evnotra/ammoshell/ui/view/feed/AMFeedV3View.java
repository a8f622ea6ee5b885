/*
 * Feed item view that inflates view_feed_v3 and otherwise relies entirely on AMFeedView for
 * binding and styling.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.evnotra.ammoshell.R;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
public class AMFeedV3View extends AMFeedView {

    public AMFeedV3View(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_v3;
    }

}
