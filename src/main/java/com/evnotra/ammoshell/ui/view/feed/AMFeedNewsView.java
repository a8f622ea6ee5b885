/*
 * Lays out a news row. An item whose "type" is "footer" becomes a short 44-unit bar with a
 * vertically centred title. Every other item becomes a 98-unit row whose subtitle gets whatever
 * lines the title leaves out of four.
 */
package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public class AMFeedNewsView extends AMFeedView {

    public AMFeedNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_news;
    }

    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // The type is compared through toString, so any non-null value whose text is footer
        // counts.
        if (mItemModel.get("type") != null && TextUtils.equals(mItemModel.get("type").toString(), "footer")) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 44);

            RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            // -1 turns CENTER_VERTICAL on and 0 clears ALIGN_PARENT_TOP, moving the title from the
            // top to the vertical centre.
            paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            paramsTitle.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16);

            mTitleTextView.setGravity(RelativeLayout.CENTER_VERTICAL);

            // A white background is set only when there is no item style.
            if (mItemStyleModel == null) {
                setBackgroundColor(Color.WHITE);
            }

            // This later call replaces the gravity set above, so the footer title ends up
            // END-aligned.
            mTitleTextView.setGravity(Gravity.END);
        } else {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 98);
            mTitleTextView.setGravity(Gravity.FILL_HORIZONTAL);
            adjustTextViews();
        }

        mSubtitleTextView.setGravity(Gravity.FILL_HORIZONTAL);
    }

    /**
     * Line counts are known only after layout, so the listener waits for the first global layout;
     * a 1-line title leaves 3 subtitle lines and a 3-line title leaves 1, and the listener removes
     * itself after that one pass.
     */
    private void adjustTextViews() {
        ViewTreeObserver vto = mTitleTextView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lines = mTitleTextView.getLineCount();
                mSubtitleTextView.setMaxLines(4 - lines);
                mSubtitleTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
