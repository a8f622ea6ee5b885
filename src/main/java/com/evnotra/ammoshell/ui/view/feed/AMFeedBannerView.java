/*
 * Sizes a banner card to the screen width minus four horizontal insets and centers its title
 * vertically. It doubles the title's vertical margins for the carousel section style. It paints
 * the root card with the item's "color" value or a fixed fallback. All of this happens in
 * applyItemStyle, after the base class has applied its own style.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnotra.ammoshell.R;

/**
 * Feed card view.
 */
public class AMFeedBannerView extends AMFeedView {

    public AMFeedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_banner;
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        int contentInset = getContext().getResources().getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Four insets are taken off the full screen width; for example, 1080px wide with a 16px
        // inset gives 1080 - 64 = 1016px.
        layoutParams.width = metrics.widthPixels - contentInset * 4;

        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);

        // We check which feed was set up and based on a specific section style we adjust some margin info
        if (mSectionStyleModel != null && mSectionStyleModel.userInfo.containsKey("section_style_name")){
            String userInfoString = (String) mSectionStyleModel.userInfo.get("section_style_name");
            if(!TextUtils.isEmpty(userInfoString) && TextUtils.equals("AMBannerCarouselCell", userInfoString)){
                LinearLayout.LayoutParams llLayoutParams = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
                // Margins are multiplied in place, e.g. 8px becomes 16px; the cast expects the
                // title inside a LinearLayout.
                llLayoutParams.topMargin*=2;
                llLayoutParams.bottomMargin*=2;
            }
        }

        if (mItemModel.get("color") != null) {
            // The item's "color" value is turned into a string and parsed as a color; an absent
            // key uses the fixed default below.
            mRootCardViewLayout.setBackgroundColor(Color.parseColor(mItemModel.get("color").toString()));
        } else {
            mRootCardViewLayout.setBackgroundColor(Color.parseColor("#34a2da"));
        }
    }
}
