/*
 * Sizes an image tile for a two-column mosaic using the notification layout; the width is half the
 * screen after margins, and the height follows the thumbnail's width-to-height ratio.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;

public class AMFeedMosaicImageView extends AMFeedView {

    public AMFeedMosaicImageView(Context context, AttributeSet attrs) {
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

        // With no thumbnail the ratio stays 1 and the tile is square.
        float ratio = 1;
        if (mItemStyleModel.thumbnail != null) {
            ViewGroup.MarginLayoutParams bgImgViewMargins = (ViewGroup.MarginLayoutParams) mBgImageView.getLayoutParams();
            ratio = mItemStyleModel.thumbnail.width / mItemStyleModel.thumbnail.height;

            // The background image is stretched to fill the whole tile.
            bgImgViewMargins.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bgImgViewMargins.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Example: a 1080 px screen and a 32 px margin give a width of (1080 - 80) / 2 = 500, and
        // a ratio of 2 gives a height of 250; both results are truncated to int.
        int horizontalMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // two columns sharing the screen width
        getLayoutParams().width = (int) ((displayMetrics.widthPixels - horizontalMargin * 2.5f) / 2f);
        getLayoutParams().height = (int) (getLayoutParams().width / ratio);
    }
}
