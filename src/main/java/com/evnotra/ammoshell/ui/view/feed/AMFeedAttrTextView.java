/*
 * Shows one feed item's "desc" value as HTML in the inherited title text view, then styles it from
 * mItemStyleModel. The title margins are converted from dip and the text style is applied through
 * AMUiHelper. The top and bottom divider views are colored from the style or made transparent.
 * findViews extends the base lookup with the two dividers, which applyItemStyle later reads.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AMFeedAttrTextView extends AMFeedView {

    private View mDividerTopView;
    private View mDividerBottomView;

    public AMFeedAttrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // findViews runs right after super so the divider fields exist before setupViews or any
        // later styling call can use them.
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mDividerTopView = findViewById(R.id.view_section_divider_top_view);
        mDividerBottomView = findViewById(R.id.view_section_divider_bottom_view);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_attr_text;
    }

    @Override
    protected void applyItem() {

        //set up text
        String titleText = (String) mItemModel.get("desc");

        // The "desc" entry is cast to String and parsed with Html.fromHtml, so inline markup such
        // as bold tags shows as styled text.
        mTitleTextView.setText(Html.fromHtml(titleText));
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();



        if (mTitleTextView != null && mItemStyleModel.desc != null) {

            //set up margins
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
            // Each margin goes from dip to pixels through AMJSONTypesConvertor and is written into
            // the existing params in place; the cast requires the parent to supply margin layout
            // params.
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.desc.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.desc.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.desc.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.desc.marginTop);

            //set up text
            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.desc, null);
        }


        //set up divider
        if (mItemStyleModel.dividerColor != null) {
            // Both dividers share the one parsed color string, such as "#RRGGBB".
            mDividerTopView.setBackgroundColor(Color.parseColor(mItemStyleModel.dividerColor));
            mDividerBottomView.setBackgroundColor(Color.parseColor(mItemStyleModel.dividerColor));
        }else{
            // Without a style color both dividers are cleared to transparent, so a recycled view
            // cannot keep an earlier item's color.
            mDividerTopView.setBackgroundColor(Color.TRANSPARENT);
            mDividerBottomView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
