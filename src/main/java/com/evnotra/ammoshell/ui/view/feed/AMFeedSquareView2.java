/*
 * Variant square feed tile. After the base item style, it centers and styles the title and removes
 * the card look: the root card and the background image go transparent with no padding, and the
 * root gets an elevation of 3.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.core.view.ViewCompat;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.styles.AMStyleHelper;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
public class AMFeedSquareView2 extends AMFeedView {

    public AMFeedSquareView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_square2;
    }

    protected void applyItemStyle() {
        super.applyItemStyle();

        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        if (mTitleTextView != null && mItemStyleModel != null && mItemStyleModel.title != null) {
            AMStyleHelper.setStyleForTextView(mTitleTextView, mItemStyleModel.title);
        }
        mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);
        mBgImageView.setBackgroundColor(Color.TRANSPARENT);
        mBgImageView.setPadding(0,0,0,0);
        // ViewCompat.setElevation takes pixels, so this is 3 px on every screen density.
        ViewCompat.setElevation(mRootCardViewLayout, 3);
    }

}
