/*
 * Renders a list section header as a single title TextView, filled from an AMListSection and
 * styled from the section style. applySection stores the cast model, and applySectionStyle then
 * reads its headerHeight. applySection must therefore run before applySectionStyle, or
 * mListSectionModel is still null when it is dereferenced.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMListSectionView extends AMBaseSectionRelativeLayout {

    protected TextView mTitleTextView;

    protected AMListSection mListSectionModel;

    public AMListSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_section_title_textview);
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_section;
    }

    @Override
    protected void applySection() {
        // The section model must be an AMListSection, or this cast throws ClassCastException. The
        // stored reference is what applySectionStyle later uses.
        mListSectionModel = (AMListSection) mSectionModel;
        // The header is shown upper-cased. A null header sets null text, which clears any title
        // left from an earlier section.
        if (mListSectionModel.header != null)
            mTitleTextView.setText(mListSectionModel.header.toUpperCase());
        else
            mTitleTextView.setText(null);


    }

    @Override
    protected void applySectionStyle() {
        // Layout params must already exist, so the view needs to be attached to a parent before
        // styling.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mListSectionModel.headerHeight);
        // A converted height of 0 falls back to 30 through the same conversion. This covers a
        // headerHeight of 0 or one left unset.
        if (layoutParams.height == 0)
            layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 30);

        // Without a style background, the fixed light grey "#f9f9f9" is used.
        if (mSectionStyleModel != null && mSectionStyleModel.backgroundColor != null)
            setBackgroundColor(AMJSONTypesConvertor.getColor(mSectionStyleModel.backgroundColor));
        else
            setBackgroundColor(AMJSONTypesConvertor.getColor("#f9f9f9"));

        // Margins and text style change only when a title style exists; otherwise the margins from
        // the XML layout stay as they are.
        if (mSectionStyleModel != null && mSectionStyleModel.title != null) {
            RelativeLayout.LayoutParams titleTVLayParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            titleTVLayParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginLeft);
            titleTVLayParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginRight);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mSectionStyleModel.title, null);
        }
    }

}
