/*
 * Renders a feed section header. applySection copies the AMFeedSection's title and optional
 * subtitle into the two text views. applySectionStyle then applies mSectionStyleModel: background,
 * title margins and text style, subtitle style, divider color and, for two item styles, the header
 * height. applySectionStyle reads mFeedSectionModel.itemStyle, which only applySection assigns, so
 * applySection must run first.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.view.AMBaseSectionRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
public class AMFeedSectionView extends AMBaseSectionRelativeLayout {

    private TextView mTitleTextView;
    private TextView subtitleTextView;

    private View mDividerView;
    // Typed view of mSectionModel, assigned only in applySection. It stays null until that method
    // has run, and applySectionStyle reads its itemStyle.
    private AMFeedSection mFeedSectionModel;

    public AMFeedSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_section;
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_section_title_textview);
        subtitleTextView = (TextView) findViewById(R.id.view_section_subtitle_textview);
        mDividerView = findViewById(R.id.view_section_divider_view);
    }

    protected void setupViews() {

    }

    protected void applySection() {
        // The cast throws ClassCastException if the section model is not an AMFeedSection.
        mFeedSectionModel = (AMFeedSection) mSectionModel;

        mTitleTextView.setText(mFeedSectionModel.title);

        // A null subtitle leaves the subtitle view's visibility as it already is; only a present
        // subtitle makes it visible.
        if(mFeedSectionModel.subtitle != null) {
            subtitleTextView.setText(mFeedSectionModel.subtitle);
            subtitleTextView.setVisibility(VISIBLE);
        }

    }

    protected void applySectionStyle() {
        super.applySectionStyle();

        // With no style model or no background color, the header is set transparent instead of
        // keeping an earlier color.
        if(mSectionStyleModel != null && mSectionStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mSectionStyleModel.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        if(mSectionStyleModel != null && mSectionStyleModel.title != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            // Left and right title margins come from the style. The top and bottom margins are
            // fixed at 10 and 6 dip, set the same way for the banner carousel style and for every
            // other style.
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginRight);

            if(TextUtils.equals("AMBannerCarouselCell", mFeedSectionModel.itemStyle)) {
                layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 6.0f);
                layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 10.0f);
            } else {
                layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 6.0f);
                layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 10.0f);
            }

            AMUiHelper.applyTextViewStyle(mTitleTextView, mSectionStyleModel.title, null);
        }

        // The subtitle uses its own text style when one is given and otherwise borrows the title
        // style, so both lines match when only a title style exists.
        if(mSectionStyleModel != null) {
            if(mSectionStyleModel.subtitle != null) {
                AMUiHelper.applyTextViewStyle(subtitleTextView, mSectionStyleModel.subtitle, null);
            } else if(mSectionStyleModel.title != null) {
                AMUiHelper.applyTextViewStyle(subtitleTextView, mSectionStyleModel.title, null);
            }
        }

        if(mSectionStyleModel != null && mSectionStyleModel.dividerColor != null) {
            mDividerView.setBackgroundColor(AMJSONTypesConvertor.getColor(mSectionStyleModel.dividerColor));
        } else {
            mDividerView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Only these two item styles change the header height, to 0.5 and 36 dip; any other style
        // keeps the height already in the layout params.
        if(TextUtils.equals("AMNotificationCell-AcademyQWidget", mFeedSectionModel.itemStyle)) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 0.5f);
        } else if(TextUtils.equals("AMBannerCarouselCell", mFeedSectionModel.itemStyle)) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 36.0f);
        }
    }

}
