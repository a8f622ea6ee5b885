/*
 * Feed cell for survey banners that inflates the survey banner layout, shows the item's thumbnail
 * as its background image, and sets its height to the style's thumbnail height. applyItemStyle
 * strips padding and background from the card views so only the image shows. It also sets a
 * pressed or focused selection overlay when the style has a selected colour.
 */
package com.evnotra.aao.ui.activity.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;

public final class ChestSurveyFeedView extends AMFeedView {

    public ChestSurveyFeedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    @Override
    protected void applyItem() {
        // The item must contain thumbnailSrc, or toString throws.
        final String bannerSrc = mItemModel.get("thumbnailSrc").toString();
        AMURLUtils.loadImage(getContext(), mBgImageView, bannerSrc);
        mBgImageView.setVisibility(VISIBLE);
    }

    int itemHeight() {
        // The cast truncates, so a thumbnail height of 120.7 gives 120.
        return (int) mItemStyleModel.thumbnail.height;
    }

    @Override
    protected void applyItemStyle() {
        mCardView.setPadding(0, 0, 0, 0);
        mCardView.setBackgroundColor(Color.TRANSPARENT);

        mRootCardViewLayout.setPadding(0, 0, 0, 0);
        mRootCardViewLayout.setBackgroundColor(Color.TRANSPARENT);

        // The height is used as given, with no density conversion here.
        getLayoutParams().height = (int) mItemStyleModel.thumbnail.height;

        if (mSelectionView != null) {
            // Without a selected colour, an empty StateListDrawable is still set, which draws
            // nothing and clears any earlier overlay.
            final StateListDrawable stateListDrawable = new StateListDrawable();
            if (mItemStyleModel != null && mItemStyleModel.selectedBackgroundColor != null) {
                final ColorDrawable drawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, drawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
                stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }

            mSelectionView.setBackground(stateListDrawable);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_survey_banner;
    }

}
