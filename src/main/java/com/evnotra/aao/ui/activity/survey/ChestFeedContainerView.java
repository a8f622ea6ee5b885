/*
 * Feed container that installs the survey-aware layout adapter and adjusts layout and spacing for
 * each section style. For the survey image style, applySectionStyle strips padding and background
 * from both this view and its parent LinearLayout. addDecoratorForMargins registers an item
 * decoration that computes each item's offsets during layout. It works them out from two dimension
 * resources, the section style and the item's column within its row, so horizontal margins are
 * spread evenly across the columns.
 */
package com.evnotra.aao.ui.activity.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotra.aao.R;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.view.feed.AMFeedContainerView;

public final class ChestFeedContainerView extends AMFeedContainerView {

    public ChestFeedContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Stored in the shared field and attached, so the feed's cells get the survey view types.
        mLayoutAdapter = new ChestFeedContainerLayoutAdapter();
        setAdapter(mLayoutAdapter);
    }

    @Override
    protected void applySectionStyle(final AMSectionStyle sectionStyleModel) {
        super.applySectionStyle(sectionStyleModel);

        if (TextUtils.equals("AMNotificationCell-SurveyImage", mFeedSectionModel.sectionStyle)) {
            // The cast requires this view to sit directly inside a LinearLayout, or a
            // ClassCastException is thrown.
            LinearLayout parentLayout = (LinearLayout) getParent();
            // The parent wraps its content while this view matches the parent, so the block takes
            // the height of what it shows.
            parentLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            parentLayout.setPadding(0, 0, 0, 0);
            parentLayout.setBackgroundColor(Color.TRANSPARENT);

            setPadding(0, 0, 0, 0);
            getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void addDecoratorForMargins() {
        // Add an offset for each item
        // so it'd look like there is a margin on the left and right sides in the screen
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull final Rect outRect,
                                       @NonNull final View view,
                                       @NonNull final RecyclerView parent,
                                       @NonNull final RecyclerView.State state) {

                // The dimensions are read again on every call, which happens once per item on each
                // layout pass.
                final Context context = getContext();
                final int marginHorizontal = context.getResources()
                        .getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_horizontal);
                final int marginVertical = context.getResources()
                        .getDimensionPixelOffset(R.dimen.container_view_feed_card_view_margin_vertical);
                final int itemPosition = parent.getChildAdapterPosition(view);
                // The value from getSizeByPosition is used as the number of columns in this item's
                // row.
                final int columnCount = getSizeByPosition(itemPosition);

                // Column within the row: the position minus the start of the row holding it.
                // columnCount must not be zero.
                final int rowStart = getRowStartByPosition(itemPosition);
                final int column = itemPosition - rowStart;

                int innerMarginVertical = marginVertical;

                int left = marginHorizontal;
                int right = marginHorizontal;

                if (mFeedSectionModel != null) {
                    int top = innerMarginVertical;
                    int bottom = innerMarginVertical;

                    // Carousel items have no top margin, and the ends get double side margins. For
                    // example, with columnCount 3, position 0 gets left 2m, position 1 gets m on
                    // both sides, and position 2 gets right 2m. The end test compares the adapter
                    // position with columnCount - 1.
                    if (TextUtils.equals("AMBannerCarouselCell", mFeedSectionModel.sectionStyle)) {
                        if (itemPosition == 0) {
                            top = 0;
                            left = 2 * marginHorizontal;
                            right = marginHorizontal;
                        } else if (itemPosition != columnCount - 1) {
                            left = marginHorizontal;
                            right = marginHorizontal;
                            top = 0;
                            bottom = innerMarginVertical;
                        } else {
                            left = marginHorizontal;
                            right = 2 * marginHorizontal;
                            top = 0;
                            bottom = innerMarginVertical;
                        }
                    } else if (!TextUtils.equals("AMAttrTextCell", mFeedSectionModel.sectionStyle)
                            && !TextUtils.equals("AMPlainCell - Ref", mFeedSectionModel.sectionStyle)
                            && !TextUtils.equals("AMPlainCell - Author", mFeedSectionModel.sectionStyle)
                            && !TextUtils.equals("AMPlainCell - Journal", mFeedSectionModel.sectionStyle)) {
                        left = marginHorizontal;
                        right = marginHorizontal;
                        top = innerMarginVertical;
                        bottom = innerMarginVertical;
                    } else {
                        left = 0;
                        right = 0;
                        top = 0;
                        bottom = 0;
                    }

                    // Banner and survey image sections drop everything computed above and use zero
                    // offsets.
                    if (TextUtils.equals(mFeedSectionModel.sectionStyle, "AMNotificationCell-AMMOBanner")
                            || TextUtils.equals("AMNotificationCell-SurveyImage",  mFeedSectionModel.sectionStyle)) {
                        outRect.left = 0;
                        outRect.right = 0;
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else {

                        // Spread the horizontal margins across the columns by the position in the row:
                        // we decrease some from the left and add some more to the right
                        outRect.left = left - column * left / columnCount;
                        outRect.right = (column + 1) * right / columnCount;

                        // if this is the first row to draw lets add the top margin
                        if (rowStart == 0) {
                            // In any later row, top keeps the zero that RecyclerView sets before
                            // asking a decoration for offsets.
                            outRect.top = top;
                        }
                        outRect.bottom = bottom;

                        if (mFeedSectionModel != null) {
                            // Progress cells use the full left margin on both sides whatever their
                            // column, and halve the vertical offsets, so a 16px bottom becomes 8.
                            if (mFeedSectionModel.className.equals("QAFeedProgressContentCell")) {
                                outRect.left = left;
                                outRect.right = left;
                                outRect.top = outRect.top / 2;
                                outRect.bottom = outRect.bottom / 2;
                            }
                        }
                    }
                }


            }
        });
    }
}
