/*
 * A feed row used as a selectable filter entry: it inflates view_question_filter, finds its check
 * image along with the base view's views, and setChecked switches the check mark, the background
 * and the title color between the checked and unchecked looks.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.ui.view.feed.AMFeedView;

public class ChestSelectableView extends AMFeedView {
    private ImageView mCheckImageView;

    public ChestSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mCheckImageView = findViewById(R.id.view_question_filter_check);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_filter;
    }

    @Override
    public void prepareForReuse() {
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the check image's space, so the title does not shift
        // when the row is toggled.
        mCheckImageView.setVisibility(checked ? VISIBLE : INVISIBLE);
        setBackgroundColor(checked ? Color.parseColor("#f2f4f6") : Color.TRANSPARENT);
        mTitleTextView.setTextColor(Color.parseColor(checked ? "#00a2e4" : "#333333"));
    }
}
