/*
 * Feed-style header that shows an optional title on a white card with fixed margins. Its views are
 * found and set up in the constructor, and setItem stores the header model and style before
 * applyItem and applyItemStyle read them, so both apply methods need setItem to have run first.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMHeaderCreditsView extends AMFeedView {

    private AMHeaderFooter mListHeaderFooter;

    public AMHeaderCreditsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_header_credits;
    }

    public void hide() {
        // Only clears the text; visibility stays as applyItem left it.
        mTitleTextView.setText("");
    }


    public void setItem(AMHeaderFooter listHeaderFooter, AMItemStyle itemStyleModel) {
        mListHeaderFooter = listHeaderFooter;
        mItemStyleModel = itemStyleModel;

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        // A null title hides the text view with GONE so it takes no space; otherwise it is shown
        // and filled.
        if(mListHeaderFooter.title != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mListHeaderFooter.title);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyItemStyle() {
        // The inner card layout is opaque white on every apply; only the outer background follows
        // the style, falling back to transparent.
        mRootCardViewLayout.setBackgroundColor(0xFFFFFFFF);
        if (mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mCardView.getLayoutParams();
        // Card margins are fixed at 15dp left and right and 8dp top and bottom, converted to
        // pixels.
        layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 15.0f);
        layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 15.0f);
        layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 8.0f);
        layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 8.0f);

        if(mItemStyleModel.title != null) {
            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, mDefaultLabelStyleModel);
            mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        }

    }

}
