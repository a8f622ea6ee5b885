/*
 * Header banner that shows a single title taken from a string map, on a card with fixed colors and
 * margins. setItem wraps the map's title in a new AMHeaderFooter and stores the style, then
 * applyItem and applyItemStyle render them in that order.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

import java.util.HashMap;

public class AMHeaderMessageView extends AMFeedView {

    private AMHeaderFooter mListHeaderFooter;

    public AMHeaderMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_header_message;
    }

    public void setItem(HashMap<String, String> item, AMItemStyle itemStyleModel, AMListSection section) {
        mListHeaderFooter = new AMHeaderFooter();
        // A map without a title key yields null here, which applyItem turns into a hidden title
        // view.
        mListHeaderFooter.title = item.get("title");

        mItemStyleModel = itemStyleModel;

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        // Hidden with GONE when null so the title takes no layout space.
        if(mListHeaderFooter.title != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mListHeaderFooter.title);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyItemStyle() {
        // Both backgrounds are fixed hex colors, the inner card one and the outer view one,
        // whatever the style model holds.
        mRootCardViewLayout.setBackgroundColor(AMJSONTypesConvertor.getColor("#cb5a47"));
        setBackgroundColor(AMJSONTypesConvertor.getColor("#bf311a"));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mCardView.getLayoutParams();
        // Card margins: 15dp left and right, 11dp top and bottom, converted to pixels.
        layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 15f);
        layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 15f);
        layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 11f);
        layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 11f);

        if(mItemStyleModel.title != null) {
            ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams)mCardView.getLayoutParams();
            // layoutParams now points at the title's params, so the margins below go to the title,
            // not the card.
            layoutParams = (ViewGroup.MarginLayoutParams)mTitleTextView.getLayoutParams();

            // Each title margin comes from the style in dp and is converted to pixels.
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);

            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, mDefaultLabelStyleModel);
            // Set after the style helper runs, so this centering is the gravity left in effect.
            mTitleTextView.setGravity(Gravity.CENTER);
        }

    }

}
