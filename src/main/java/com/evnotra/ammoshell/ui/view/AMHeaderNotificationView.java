/*
 * Notification header that shows an optional image and title on a card whose colors, margins and
 * image size come from a section style. setItem keeps that style twice: converted by toItemStyle
 * into mItemStyleModel for the fields the feed base uses, and as-is in mBannerItemStyle for the
 * card's rounded background and margins. applyItem then loads the content and applyItemStyle lays
 * it out, so setItem must run before either.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.model.AMStyle;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMHeaderNotificationView extends AMFeedView {

    private AMHeaderFooter mListHeaderFooter;
    /**
     * Raw section style, kept for the fields read only here: roundedViewBackgroundColor and the
     * card margins.
     */
    private AMStyle mBannerItemStyle;

    public AMHeaderNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_header_notification;
    }

    public void setItem(AMHeaderFooter listHeaderFooter, AMSectionStyle bannerItemStyle) {
        mListHeaderFooter = listHeaderFooter;
        mItemStyleModel = bannerItemStyle.toItemStyle();
        mBannerItemStyle = bannerItemStyle;

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        if(mListHeaderFooter.thumbnailSrc != null) {
            AMURLUtils.loadImage(getContext(), mBgImageView, mListHeaderFooter.thumbnailSrc);
            mBgImageView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable as well as hiding the view keeps an image from an earlier
            // setItem from staying on this view.
            mBgImageView.setImageDrawable(null);
            mBgImageView.setVisibility(View.GONE);
        }
        if(mListHeaderFooter.title != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mListHeaderFooter.title);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyItemStyle() {
        // The inner card gets the rounded-view color and the outer view the item background color;
        // each falls back to transparent when unset.
        if (mBannerItemStyle.roundedViewBackgroundColor != null) {
            mRootCardViewLayout.setBackgroundColor(AMJSONTypesConvertor.getColor(mBannerItemStyle.roundedViewBackgroundColor));
        } else {
            mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        if (mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mCardView.getLayoutParams();
        // Card margins come from the section style, in dp converted to pixels.
        layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mBannerItemStyle.marginLeft);
        layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mBannerItemStyle.marginRight);
        layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mBannerItemStyle.marginBottom);
        layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mBannerItemStyle.marginTop);

        if(mItemStyleModel.thumbnail != null) {
            // The same variable is reused for the image's params; width, height and four margins
            // come from the thumbnail style, and without one the layout's own sizes stay.
            layoutParams = (ViewGroup.MarginLayoutParams)mBgImageView.getLayoutParams();
            layoutParams.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.width);
            layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.height);
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginTop);
        }

        // FIT_CENTER is set on every apply, so the whole image stays visible inside the size
        // chosen above.
        mBgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if(mItemStyleModel.title != null) {
            layoutParams = (ViewGroup.MarginLayoutParams)mTitleTextView.getLayoutParams();
            // Only the left and right title margins follow the style; top and bottom keep their
            // layout values.
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, mDefaultLabelStyleModel);
            // Applied after the style helper, so vertical centering is the gravity left in effect.
            mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

}
