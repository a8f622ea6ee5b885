/*
 * Sizes a notification card to the full screen width minus a horizontal margin on each side, with
 * a height taken from the thumbnail's width-to-height ratio, or square when there is no thumbnail.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;

public class AMFeedNotificationView extends AMFeedView {

    public AMFeedNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_notification;
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        float ratio = 1;
        if (mItemStyleModel.thumbnail != null) {
            // The background image is set to fill the card on both axes.
            ViewGroup.MarginLayoutParams bgImgViewMargins = (ViewGroup.MarginLayoutParams) mBgImageView.getLayoutParams();
            ratio = mItemStyleModel.thumbnail.width / mItemStyleModel.thumbnail.height;

            bgImgViewMargins.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bgImgViewMargins.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The title is centred vertically after the base style is applied.
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);

        int horizontalMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Example: a 1080 px screen and a 32 px margin give a width of 1016; a ratio of 1.5 gives
        // a height of 677, with the fraction cut off by the int cast.
        getLayoutParams().width = (int) (displayMetrics.widthPixels - 2 * horizontalMargin);
        getLayoutParams().height = (int) (getLayoutParams().width / ratio);

    }
}
