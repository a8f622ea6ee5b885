/*
 * Renders one question row: the HTML title, the number, a category line, an answer-result marker,
 * a favorite/note label and a tinted assessment label, then applies background, press/focus
 * highlight, title margins and text colors. The constructor finds the views, loads the assessment
 * image and then snapshots the layout's default text colors. setItem stores the question and
 * styles and builds a progress style from the "qa-home-list-progress-labeled" item style. It then
 * runs applyItem before applyItemStyle. Per-question state is read from the question's userFields
 * map under the keys "answerResult", "isFavorite", "hasNotes" and "assessment".
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAProgressItemStyle;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMSectionStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;

public class AGAQuestionPreviewView extends AMBaseItemRelativeLayout {

    protected TextView mTitleTextView;
    protected TextView mNumberTextView;
    protected TextView mCategoryTextView;
    protected View mDividerView;
    protected View mSelectionView;
    protected View mAnswerMarkerView;

    private ImageView mNotesImageView;
    private ImageView mAssesmentImageView;

    /**
     * Set by setItem and read by applyItem and applyItemStyle, so neither may run before the first
     * setItem.
     */
    protected ChestQuestion mQuestionItem;
    protected int mIndex;
    private AGAProgressItemStyle mProgressItemStyle;
    /**
     * Text colors the inflated layout gave title and number, kept so an enabled row can drop the
     * disabled gray when the view is reused.
     */
    private ColorStateList mDefaultTitleColors;
    private ColorStateList mDefaultNumberColors;

    /**
     * findViews is overridable, so a subclass's lookup runs here, before the subclass constructor
     * body. The colors are captured before any styling touches the text views.
     */
    public AGAQuestionPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
        mDefaultTitleColors = mTitleTextView.getTextColors();
        mDefaultNumberColors = mNumberTextView.getTextColors();
    }

    protected void findViews() {
        mTitleTextView = (TextView) findViewById(R.id.view_question_preview_title);
        mNumberTextView = (TextView) findViewById(R.id.view_question_preview_number);
        mCategoryTextView = (TextView) findViewById(R.id.view_question_preview_category);
        mDividerView = (View) findViewById(R.id.view_question_preview_divider);
        mSelectionView = (View) findViewById(R.id.view_feed_selection_view);
        mAnswerMarkerView = (View) findViewById(R.id.view_question_preview_answer_marker);
        mNotesImageView = (ImageView) findViewById(R.id.view_question_preview_notes);
        mAssesmentImageView = (ImageView) findViewById(R.id.view_question_preview_assesment);
    }

    /**
     * Sets the assessment image once per view. applyItem only shows, hides and tints it, so the
     * picture itself never changes between questions.
     */
    protected void setupViews() {

        Drawable drawable = AMURLUtils.getImage(getContext(), "documents:///assets/label-black.png");
        mAssesmentImageView.setImageDrawable(drawable.getConstantState().newDrawable());

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_preview;
    }

    /**
     * All four fields must be assigned before the two apply steps, which read them. The progress
     * style is fetched again on every call.
     */
    public void setItem(ChestQuestion itemModel, int index, AMItemStyle itemStyleModel, AMSectionStyle sectionStyleModel) {
        mQuestionItem = itemModel;
        mIndex = index;
        mItemStyleModel = itemStyleModel;
        mSectionStyleModel = sectionStyleModel;
        mProgressItemStyle = new AGAProgressItemStyle(AMScreenFactory.getInstance().getItemStyleDbModel("qa-home-list-progress-labeled"));
        applyItem();
        applyItemStyle();
    }

    protected void applyItem() {

        mTitleTextView.setText(Html.fromHtml(mQuestionItem.title));
        mNumberTextView.setText(String.valueOf(mQuestionItem.number));

        if (mCategoryTextView != null)
            mCategoryTextView.setText(String.format("%1$s — %2$s", mQuestionItem.collection, mQuestionItem.setTitle));

        // With no "answerResult" the marker is hidden. With a value, only a toString of exactly
        // "1" counts as correct, so 0 or 1.0 (giving "1.0") both show the incorrect color.
        mAnswerMarkerView.setVisibility(mQuestionItem.userFields == null ||
                mQuestionItem.userFields.get("answerResult") == null ? GONE : VISIBLE);
        boolean isAnswerCorrect = mQuestionItem.userFields != null &&
                mQuestionItem.userFields.get("answerResult") != null &&
                mQuestionItem.userFields.get("answerResult").toString().equals("1");
        mAnswerMarkerView.setBackgroundResource(isAnswerCorrect ? R.color.answer_correct : R.color.answer_incorrect);
        // Boolean.valueOf is true only for the text "true" in any case, so values such as "yes" or
        // 1 give false.
        boolean isFavorite = mQuestionItem.userFields != null &&
                mQuestionItem.userFields.get("isFavorite") != null &&
                Boolean.valueOf(mQuestionItem.userFields.get("isFavorite").toString());
        boolean hasNotes = mQuestionItem.userFields != null &&
                mQuestionItem.userFields.get("hasNotes") != null &&
                Boolean.valueOf(mQuestionItem.userFields.get("hasNotes").toString());

        // Both flags show the combined label and one flag shows its own label. With neither, the
        // view is hidden and its drawable cleared, so a reused row does not keep the previous
        // question's label.
        if (hasNotes && isFavorite) {
            mNotesImageView.setVisibility(VISIBLE);
            AMURLUtils.loadImage(getContext(), mNotesImageView, "documents:///assets/label-favorite-note-added.png");
        } else if (isFavorite) {
            mNotesImageView.setVisibility(VISIBLE);
            AMURLUtils.loadImage(getContext(), mNotesImageView, "documents:///assets/label-favorite.png");
        } else if (hasNotes) {
            mNotesImageView.setVisibility(VISIBLE);
            AMURLUtils.loadImage(getContext(), mNotesImageView, "documents:///assets/label-note-added.png");
        } else {
            mNotesImageView.setVisibility(GONE);
            mNotesImageView.setImageDrawable(null);
        }

        // A missing assessment falls through as the empty string, which hides the label.
        String assessment = "";
        if (mQuestionItem.userFields != null && mQuestionItem.userFields.get("assessment") != null) {
            assessment = mQuestionItem.userFields.get("assessment").toString();
        }

        // There is no default branch, so any other value leaves the label's visibility and tint as
        // an earlier question left them.
        switch (assessment) {
            case "know":
                mAssesmentImageView.setVisibility(VISIBLE);
                // The tint comes from the progress style and is applied as a color filter over the
                // one image set in setupViews.
                mAssesmentImageView.setColorFilter(AMJSONTypesConvertor.getColor(mProgressItemStyle.tintKnow));
                break;
            case "smwtKnow":
                mAssesmentImageView.setVisibility(VISIBLE);
                mAssesmentImageView.setColorFilter(AMJSONTypesConvertor.getColor(mProgressItemStyle.tintSomewhatKnow));
                break;
            case "dntKnow":
                mAssesmentImageView.setVisibility(VISIBLE);
                mAssesmentImageView.setColorFilter(AMJSONTypesConvertor.getColor(mProgressItemStyle.tintDontKnow));
                break;
            case "":
                mAssesmentImageView.setVisibility(GONE);
                break;
        }

    }

    /**
     * Reads mQuestionItem.disabled, so it must follow the assignment in setItem.
     */
    protected void applyItemStyle() {

        super.applyItemStyle();

        if (mItemStyleModel.backgroundColor != null)
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        else
            setBackgroundColor(Color.TRANSPARENT);

        // The selected color shows while pressed, or while focused and not pressed. The
        // transparent wildcard entry goes last because a StateListDrawable uses the first entry
        // that matches. Without a selectedBackgroundColor the empty drawable still replaces any
        // earlier highlight.
        if (mSelectionView != null) {
            StateListDrawable listDrawable = new StateListDrawable();
            if (mItemStyleModel.selectedBackgroundColor != null) {
                ColorDrawable colorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                listDrawable.addState(new int[]{
                        android.R.attr.state_focused,
                        -android.R.attr.state_pressed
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

            // The cast requires the title's parent in the layout to be a LinearLayout. The margins
            // are style values in dip converted to pixels, written into the existing params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.title.marginTop);
            AMUiHelper.applyTextViewStyle(mTitleTextView, mItemStyleModel.title, null);

        }

        // Disabled rows turn title and number gray #ADADAD. Enabled rows get their snapshot colors
        // back, except that a title with its own style keeps whatever applyTextViewStyle set.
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
