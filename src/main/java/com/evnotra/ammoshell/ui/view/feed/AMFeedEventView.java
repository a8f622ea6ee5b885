/*
 * Renders one event card in a feed from the view_feed_course layout. applyItem reads the item
 * map's "preformattedTimeInfo" and "location" strings and shows each as HTML in its own row. It
 * hides a row and its pin icon when the text is missing, and hides the whole details block when
 * both are missing. applyItemStyle then sets margins and text styles on those rows from the item
 * style's timeInfo and locationInfo, clears the backgrounds behind the card and sizes the view
 * from the item style width and the section row height, scaled for tablets. Both methods run the
 * base class version first and then adjust the inherited title, subtitle, card and model fields.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMFeedEventView extends AMFeedView {

    /**
     * Set in findViews; any of these may be null when the inflated layout lacks the id, which is
     * why applyItem and applyItemStyle check them before use.
     */
    private TextView mTimeTxv;
    private TextView mLocationTxv;
    private ImageView mLocationImg;
    private RelativeLayout detailsContainer;

    public AMFeedEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mTimeTxv = (TextView) findViewById(R.id.time_txv);
        mLocationTxv = (TextView) findViewById(R.id.location_txv);
        mLocationImg = (ImageView) findViewById(R.id.location_img);
        detailsContainer = (RelativeLayout) findViewById(R.id.details_container);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_course;
    }


    @Override
    protected void applyItem() {
        super.applyItem();

        // The title is capped at two lines with a trailing ellipsis, after the base applyItem has
        // run.
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTextView.setLines(2);
        mTitleTextView.setMaxLines(2);

        // A flag stays false when its TextView is absent, so a missing view alone never hides the
        // details block.
        boolean noTime = false;
        boolean noLocation = false;
        if (mTimeTxv != null) {
            // A missing key and an empty string both count as no time; a present value must be a
            // CharSequence for the cast.
            if (TextUtils.isEmpty((CharSequence) mItemModel.get("preformattedTimeInfo"))) {
                noTime = true;
                mTimeTxv.setVisibility(View.GONE);
            } else {
                mTimeTxv.setVisibility(View.VISIBLE);
                // The text is parsed as HTML, so markup in the feed value is rendered rather than
                // shown literally.
                mTimeTxv.setText(Html.fromHtml((String) mItemModel.get("preformattedTimeInfo")));
            }
        }
        if (mLocationTxv != null) {
            if (TextUtils.isEmpty((CharSequence) mItemModel.get("location"))) {
                noLocation = true;
                mLocationTxv.setVisibility(View.GONE);
                // The pin icon follows the location text's visibility.
                if (mLocationImg != null) {
                    mLocationImg.setVisibility(View.GONE);
                }
            } else {
                mLocationTxv.setVisibility(View.VISIBLE);
                mLocationTxv.setText(Html.fromHtml((String) mItemModel.get("location")));
                if (mLocationImg != null) {
                    mLocationImg.setVisibility(View.VISIBLE);
                }
            }
        }
        // Example: no time but a location gives noTime true and noLocation false, so the block
        // stays visible with only the location row.
        if (noTime && noLocation) {
            if (detailsContainer != null) {
                detailsContainer.setVisibility(View.GONE);
            }
        } else {
            if (detailsContainer != null) {
                detailsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        ((ViewGroup) mCardView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Both this view and the card's immediate parent go transparent, so neither paints behind
        // the card.
        setBackgroundColor(Color.TRANSPARENT);

        // Left gravity here replaces any alignment the base style gave the title and subtitle.
        mTitleTextView.setMaxLines(2);
        mTitleTextView.setGravity(Gravity.LEFT);
        mSubtitleTextView.setGravity(Gravity.LEFT);

        if (mLocationTxv != null && mItemStyleModel != null && mItemStyleModel.locationInfo != null) {
            // Defaults to an empty string when there is no section style or userInfo, which
            // matches no name checked below.
            String sectionStyle = mSectionStyleModel != null && mSectionStyleModel.userInfo != null ? (String) mSectionStyleModel.userInfo.get("section_style_name") : "";
            ViewGroup.MarginLayoutParams marginsLocationTxv = (ViewGroup.MarginLayoutParams) mLocationTxv.getLayoutParams();

            // Each margin is written into the params object the view already holds, converted
            // through getDimensionPXInDIP from the locationInfo value.
            marginsLocationTxv.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.locationInfo.marginLeft);
            marginsLocationTxv.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.locationInfo.marginRight);
            marginsLocationTxv.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.locationInfo.marginBottom);
            marginsLocationTxv.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.locationInfo.marginTop);
            AMUiHelper.applyTextViewStyle(mLocationTxv, mItemStyleModel.locationInfo, mDefaultLabelStyleModel);
            // Runs after applyTextViewStyle, so this fixed color wins over any color the style
            // set.
            mLocationTxv.setTextColor(Color.parseColor("#d21818"));
            // Course carousel sections drop the left margin to zero after the style margins are
            // applied.
            if (TextUtils.equals("AMEventCarouselCell-Courses", sectionStyle)) {
                marginsLocationTxv.leftMargin = 0;
            }
        }

        if (mTimeTxv != null && mItemStyleModel != null && mItemStyleModel.timeInfo != null) {
            ViewGroup.MarginLayoutParams marginsTimeTxv = (ViewGroup.MarginLayoutParams) mTimeTxv.getLayoutParams();

            marginsTimeTxv.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginLeft);
            marginsTimeTxv.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginRight);
            marginsTimeTxv.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginBottom);
            marginsTimeTxv.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.timeInfo.marginTop);
            // The time row gets the same margin and text-style treatment as the location row, with
            // no color override.
            AMUiHelper.applyTextViewStyle(mTimeTxv, mItemStyleModel.timeInfo, mDefaultLabelStyleModel);
        }

        ViewGroup.MarginLayoutParams marginsSubtitle = (ViewGroup.MarginLayoutParams) mSubtitleTextView.getLayoutParams();
        // The subtitle's bottom margin is a fixed 16 regardless of the style.
        marginsSubtitle.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16);

        // Example: an item style width of 200 gives 200 on phones and 270 on tablets before the
        // getDimensionPXInDIP conversion.
        float factor = 1;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            factor = 1.35f;
        }

        getLayoutParams().width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width * factor);

        // Height has its own factor, so the card is shorter than the section row: a rowHeight of
        // 300 gives 264 on phones and 282 on tablets.
        factor = 0.88f;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            factor = 0.94f;
        }

        getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.rowHeight * factor);
    }

}
