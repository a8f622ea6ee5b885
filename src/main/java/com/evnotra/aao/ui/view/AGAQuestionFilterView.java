/*
 * Row in a question filter list built on the feed view. It adds a check-mark image, resizes the
 * inherited background image to the style's thumbnail size, and switches between checked and
 * unchecked looks through setChecked.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

public class AGAQuestionFilterView extends AMFeedView {
    private ImageView mCheckImageView;

    public AGAQuestionFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mCheckImageView = (ImageView) findViewById(R.id.view_question_filter_check);
    }


    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();

        // Resizing happens only when the image view exists and the style defines a thumbnail, with
        // both sizes converted to pixels.
        if (mBgImageView != null) {
            if (mItemStyleModel.thumbnail != null) {
                ViewGroup.MarginLayoutParams groupParams = (ViewGroup.MarginLayoutParams) mBgImageView.getLayoutParams();
                groupParams.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.width);
                groupParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.height);
            }
        }
    }

    /**
     * Checked shows the mark on a light gray background with blue title text; unchecked hides the
     * mark but keeps its space, with a transparent background and dark gray text. These fixed
     * colors override any style colors.
     */
    public void setChecked(boolean checked) {
        mCheckImageView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        setBackgroundColor(checked ? Color.parseColor("#f2f4f6") : Color.TRANSPARENT);
        mTitleTextView.setTextColor(Color.parseColor(checked ? "#00a2e4" : "#333333"));


    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_filter;
    }

    /**
     * Nothing is reset here, so a reused row keeps its checked look until setChecked is called
     * again.
     */
    @Override
    public void prepareForReuse() {

    }
}
