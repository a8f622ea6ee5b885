/*
 * Renders a simpler question row on the same layout as the full preview: title, number and
 * category only. The favorite/note and assessment labels are hidden at lookup and no answer marker
 * is set. The constructor finds the views and snapshots the default text colors. setItem stores
 * the question and styles and then runs applyItem before applyItemStyle, so the styling can read
 * the question's disabled flag. The styling matches the full preview: background, press/focus
 * highlight, title margins and the gray or restored text colors.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAProgressItemStyle;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGAQuestionPreviewWithoutIndicatorsView extends AMBaseItemRelativeLayout {

    protected TextView mTitleTextView;
    protected TextView mNumberTextView;
    protected TextView mCategoryTextView;
    protected View mDividerView;
    protected View mSelectionView;

    protected ChestQuestion mQuestionItem;
    protected AMListSection mListSectionModel;
    private AGAProgressItemStyle mProgressItemStyle;
    /**
     * Layout's own text colors, captured in the constructor before any styling, used to undo the
     * disabled gray on enabled rows.
     */
    private ColorStateList mDefaultTitleColors;
    private ColorStateList mDefaultNumberColors;

    public AGAQuestionPreviewWithoutIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
        mDefaultTitleColors = mTitleTextView.getTextColors();
        mDefaultNumberColors = mNumberTextView.getTextColors();
    }

    /**
     * The two label views are not kept as fields. They are hidden once here and never touched
     * again, so they stay gone for every question.
     */
    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_question_preview_title);
        mNumberTextView = (TextView) findViewById(R.id.view_question_preview_number);
        mCategoryTextView = (TextView) findViewById(R.id.view_question_preview_category);
        mDividerView = (View) findViewById(R.id.view_question_preview_divider);
        mSelectionView = (View) findViewById(R.id.view_feed_selection_view);
        findViewById(R.id.view_question_preview_notes).setVisibility(View.GONE);
        findViewById(R.id.view_question_preview_assesment).setVisibility(View.GONE);
    }

    protected void setupViews() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_preview;
    }

    /**
     * Unlike the full preview there is no index. The fields must be set before the apply steps,
     * which read them.
     */
    public void setItem(ChestQuestion itemModel, AMItemStyle itemStyleModel, AMSectionStyle sectionStyleModel) {
        mQuestionItem = itemModel;
        mItemStyleModel = itemStyleModel;
        mSectionStyleModel = sectionStyleModel;
        mProgressItemStyle = new AGAProgressItemStyle(AMScreenFactory.getInstance().getItemStyleDbModel("qa-home-list-progress-labeled"));
        applyItem();
        applyItemStyle();
    }

    protected void applyItem() {

        mTitleTextView.setText(Html.fromHtml(mQuestionItem.title));
        // The number is shown as its decimal text, e.g. 12 becomes "12".
        mNumberTextView.setText(String.valueOf(mQuestionItem.number));

        // findViewById returns null when the layout has no view with that id, hence the check.
        // Only the collection is shown here.
        if (mCategoryTextView != null)
            mCategoryTextView.setText(mQuestionItem.collection);
    }

    /**
     * Reads mQuestionItem.disabled, so it must follow setItem's assignment.
     */
    protected void applyItemStyle() {

        super.applyItemStyle();

        // A missing background color falls back to transparent rather than keeping an earlier
        // row's color.
        if (mItemStyleModel.backgroundColor != null)
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        else
            setBackgroundColor(Color.TRANSPARENT);

        // The selected color shows when pressed, or focused and not pressed. The wildcard entry is
        // last because the first matching state wins. With no selected color the empty drawable
        // clears any earlier highlight.
        if (mSelectionView != null) {
            StateListDrawable listDrawable = new StateListDrawable();
            if (mItemStyleModel.selectedBackgroundColor != null) {
                ColorDrawable colorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                listDrawable.addState(new int[]{
                        android.R.attr.state_focused,
                        -android.R.attr.state_pressed // this is a 'negation'
                }, colorDrawable);
                listDrawable.addState(new int[]{
                        android.R.attr.state_pressed
                }, colorDrawable);

                listDrawable.addState(
                        StateSet.WILD_CARD,
                        new ColorDrawable(Color.TRANSPARENT)
                );
            }
            mSelectionView.setBackground(listDrawable);
        }

        if (mItemStyleModel.title != null) {

            // The cast depends on the title sitting inside a LinearLayout. Dip margins from the
            // style are converted to pixels in place.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);
            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, null);

        }

        // Gray #ADADAD marks disabled rows. Enabled rows restore the snapshot, but a styled title
        // keeps the color its style gave it.
        if (mQuestionItem.disabled) {
            mTitleTextView.setTextColor(AMJSONTypesConvertor.getColor("#ADADAD"));
            mNumberTextView.setTextColor(AMJSONTypesConvertor.getColor("#ADADAD"));
        } else {
            if (mItemStyleModel.title == null)
                mTitleTextView.setTextColor(mDefaultTitleColors);
            mNumberTextView.setTextColor(mDefaultNumberColors);
        }

    }

}
