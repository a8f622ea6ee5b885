/*
 * Renders the same upper-cased section title and height logic as AMListSectionView, but inflates
 * view_filter_section and defaults to a white background. It also implements IAMReusable and calls
 * its own reuse hook at the start of styling. applySection must run before applySectionStyle,
 * because the styling reads the cast model it stores.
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

/**
 * Same as AMListSectionView but with a different XML resource for the layout.
 */
public class AMListSectionViewTopDiv extends AMBaseSectionRelativeLayout implements IAMReusable {

    private TextView mTitleTextView;

    private AMListSection mListSectionModel;

    public AMListSectionViewTopDiv(Context context, AttributeSet attrs) {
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
        return R.layout.view_filter_section;
    }

    @Override
    protected void applySection() {
        // Throws ClassCastException unless the section model is an AMListSection. The model is
        // kept for the header height read during styling.
        mListSectionModel = (AMListSection) mSectionModel;
        if (mListSectionModel.header != null)
            mTitleTextView.setText(mListSectionModel.header.toUpperCase());
        else
            mTitleTextView.setText(null);
    }

    @Override
    protected void applySectionStyle() {
        // The reuse hook runs before any styling; its body is empty, so this currently changes
        // nothing.
        prepareForReuse();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mListSectionModel.headerHeight);
        // As in AMListSectionView, a height of 0 falls back to 30 through the same conversion.
        if (layoutParams.height == 0)
            layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 30);

        // Without a style background, "#ffffff" is used instead of the grey used by
        // AMListSectionView.
        if (mSectionStyleModel != null && mSectionStyleModel.backgroundColor != null)
            setBackgroundColor(AMJSONTypesConvertor.getColor(mSectionStyleModel.backgroundColor));
        else
            setBackgroundColor(AMJSONTypesConvertor.getColor("#ffffff"));

        // When there is no title style, the margins defined in the XML layout are kept.
        if (mSectionStyleModel != null && mSectionStyleModel.title != null) {
            RelativeLayout.LayoutParams titleTVLayParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            titleTVLayParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginLeft);
            titleTVLayParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mSectionStyleModel.title.marginRight);
            AMUiHelper.applyTextViewStyle(mTitleTextView, mSectionStyleModel.title, null);
        }
    }

    /**
     * This satisfies IAMReusable with an empty body, so reuse leaves every field and view
     * untouched.
     */
    @Override
    public void prepareForReuse() {
    }
}
