/*
 * Shows a feed item with AMFeedView's layout and views but keeps its container transparent.
 * applyItem fills the thumbnail, title and subtitle as the parent does, then clears the root
 * layout colour without consulting the section style or the item's "color" key. applyItemStyle
 * runs the whole parent styling first and then overrides parts of it. The cell background is
 * always transparent, the selection drawable is rebuilt, and the thumbnail takes its width and
 * height from the style whatever the section name. The title and subtitle steps set the same
 * margins and text style the parent already applied.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMNotificationAdvertView extends AMFeedView {


    /**
     * All view lookup and clearing happens in the parent constructor.
     */
    public AMNotificationAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected int getLayoutResourceId() {
        // Uses the same layout as AMFeedView, so findViews looks up the same ids.
        return R.layout.view_feed;
    }

    @Override
    protected void applyItem() {
        // Thumbnail, subtitle and title handling match AMFeedView.applyItem step for step. A
        // colour string is painted behind the image, which is loaded or hidden, and null or empty
        // text hides its view while other text is rendered as HTML.
        if (mBgImageView != null) {
            if (mItemModel.get("thumbnailAvgColor") != null) {
                mBgImageView.setBackgroundColor(AMJSONTypesConvertor.getColor((String)mItemModel.get("thumbnailAvgColor")));
            } else {
                mBgImageView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (mItemModel.get("thumbnailSrc") != null) {
                String thumbnailSrc = mItemModel.get("thumbnailSrc").toString();
                AMURLUtils.loadImage(getContext(), mBgImageView, thumbnailSrc);

                // show it only when it has an image
                mBgImageView.setVisibility(VISIBLE);
            } else {
                mBgImageView.setImageDrawable(null);

                // hide it once there is no image
                mBgImageView.setVisibility(GONE);
            }
        }

        if (mSubtitleTextView != null) {
            if (!TextUtils.isEmpty((CharSequence)mItemModel.get("subtitle"))) {
                // show it only when it has a subtitle
                mSubtitleTextView.setVisibility(VISIBLE);
                mSubtitleTextView.setText(Html.fromHtml((String)mItemModel.get("subtitle")));
            } else {
                // hide it once there is no subtitle
                mSubtitleTextView.setVisibility(GONE);
            }
        }

        if (mTitleTextView != null) {
            if (!TextUtils.isEmpty((CharSequence)mItemModel.get("title"))) {

                // show it only when it has a title
                mTitleTextView.setVisibility(VISIBLE);
                mTitleTextView.setText(Html.fromHtml((String)mItemModel.get("title")));
            } else {
                // hide it once there is no title
                mTitleTextView.setVisibility(GONE);
            }
        }

        if (mRootCardViewLayout != null) {
            // Unlike the parent, this step always makes the root layout transparent. The item's
            // "color" key and the section style have no effect here. The thumbnail background set
            // above stays in place, even for the special section names.
            mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void applyItemStyle() {
        // The parent pass already sets elevation, margins, selection state and text styles; the
        // steps below repeat or override them.
        super.applyItemStyle();

        // This replaces whatever the parent chose from the section name or backgroundColor, so the
        // cell itself is always transparent.
        setBackgroundColor(Color.TRANSPARENT);

        if (mSelectionView != null) {
            // Built with the same states as in the parent, and it replaces the drawable the parent
            // has just set.
            StateListDrawable drawable = new StateListDrawable();
            if (mItemStyleModel != null && mItemStyleModel.selectedBackgroundColor != null) {
                ColorDrawable selectColorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, selectColorDrawable);
                drawable.addState(new int[]{android.R.attr.state_pressed}, selectColorDrawable);
                drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }

            mSelectionView.setBackground(drawable);
        }

        // Width and height are written even for the two special section names, where the parent
        // leaves the layout's size alone. Margins are converted the same way as in the parent.
        if (mBgImageView != null && mItemStyleModel != null && mItemStyleModel.thumbnail != null) {

            MarginLayoutParams mlp = (MarginLayoutParams)mBgImageView.getLayoutParams();
            mlp.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.width);
            mlp.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.height);
            mlp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginLeft);
            mlp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginRight);
            mlp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginBottom);
            mlp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginTop);

        }

        // The title and subtitle repeat the parent's margin and text style steps with the same
        // inputs, so they write the same values a second time.
        if (mTitleTextView != null && mItemStyleModel != null && mItemStyleModel.title != null) {

            MarginLayoutParams mlp = (MarginLayoutParams)mTitleTextView.getLayoutParams();
            mlp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            mlp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            mlp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            mlp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, mDefaultLabelStyleModel);
        }

        if (mSubtitleTextView != null && mItemStyleModel != null && mItemStyleModel.subtitle != null) {

            MarginLayoutParams mlp = (MarginLayoutParams)mSubtitleTextView.getLayoutParams();
            mlp.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginLeft);
            mlp.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginRight);
            mlp.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginBottom);
            mlp.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.subtitle.marginTop);

            AMUiHelper.applyTextViewStyle(mSubtitleTextView, mItemStyleModel.subtitle, mDefaultLabelStyleModel);
        }
    }
}
