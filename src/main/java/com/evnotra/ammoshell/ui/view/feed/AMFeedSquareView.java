/*
 * Lays out a square feed tile from a single style width w. After the base item style, applyStyle
 * centers and styles the title, then sizes the whole tile, the mCardView height and the CardView
 * holding mRootCardViewLayout. When the item has a title, the square shrinks by 40 so room is left
 * for the text.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.styles.AMStyleHelper;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})

public class AMFeedSquareView extends AMFeedView {

    public AMFeedSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_square;
    }
    protected void applyItemStyle() {
        super.applyItemStyle();

        applyStyle();
    }


    private void applyStyle() {



        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        if (mTitleTextView != null && mItemStyleModel != null && mItemStyleModel.title != null) {
            AMStyleHelper.setStyleForTextView(mTitleTextView, mItemStyleModel.title);
        }

        // Update dimension
        if(mItemStyleModel != null && mItemStyleModel.width != 0) {
            getLayoutParams().width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);


            // A null or empty title counts as no title. The value is cast to CharSequence, so it
            // must be text.
            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("title"))) {
                // Example with width 120: a titled tile is 150 tall with an 80 card, and an
                // untitled one is 120 tall with a 120 card; every value is passed through
                // getDimensionPXInDIP.
                getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width + 30);
            }
            else
            {
                getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
            }


            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("title"))){
                mCardView.getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width - 40);

            }else {
                mCardView.getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
            }
        }


        // Update background image
        if(mBgImageView != null && mItemStyleModel != null)
        {
            // The parent of mRootCardViewLayout must be a CardView holding RelativeLayout params
            // for these casts to hold. It is kept square, at w-40 with a title and at w without
            // one. Unlike the block above, this block does not check for a nonzero width.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) ((CardView) mRootCardViewLayout.getParent()).getLayoutParams();

            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("title")))
            {
                layout.width =  AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width  - 40);
                layout.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width - 40);
            }
            else
            {
                layout.width =  AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
                layout.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.width);
            }

        }

    }

}
