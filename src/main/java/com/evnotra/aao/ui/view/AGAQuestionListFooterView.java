/*
 * Footer that summarizes progress for a menu item. It takes the purchased count and two fractional
 * progress values from the menu item's userValues and derives correct, incorrect and remaining
 * counts. These counts feed a segmented progress bar and set the layout weights of three count
 * labels. Each label starts invisible and is shown after layout only if its text fits. setItem
 * stores the models, converts the footer style into mItemStyleModel, then calls applyItem and
 * afterwards applyItemStyle.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.ammoshell.model.AMHeaderFooter;
import com.evnotra.ammoshell.ui.view.AMBaseItemRelativeLayout;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMUiHelper;

/**
 * The type Question list footer view.
 */
public class AGAQuestionListFooterView extends AMBaseItemRelativeLayout {
    private AMHeaderFooter mFooterModel;
    private AGAMainMenu mMenuItem;

    private TextView mCorrectTitleTextView;
    private TextView mIncorrectTitleTextView;
    private TextView mRestTitleTextView;
    private AGADDSEPProgressBarView mProgressView;

    /**
     * Instantiates a new Question list footer view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AGAQuestionListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
        setupViews();
    }

    @Override
    protected void findViews() {
        mCorrectTitleTextView = (TextView) findViewById(R.id.view_question_list_footer_correct_title);
        mIncorrectTitleTextView = (TextView) findViewById(R.id.view_question_list_footer_incorrect_title);
        mRestTitleTextView = (TextView) findViewById(R.id.view_question_list_footer_rest_title);
        mProgressView = (AGADDSEPProgressBarView) findViewById(R.id.view_question_list_footer_progressbar);
    }


    /**
     * Sets item.
     *
     * @param item     the item
     * @param menuItem the menu item
     */
    public void setItem(AMHeaderFooter item, AGAMainMenu menuItem) {
        mMenuItem = menuItem;
        mFooterModel = item;
        // The inherited style model must be set before applyItemStyle, including the parent's
        // version, reads it.
        mItemStyleModel = mFooterModel.style.toItemStyle();

        applyItem();
        applyItemStyle();
    }

    @Override
    protected void applyItem() {
        // A missing value defaults to "0"; purchased is parsed with Integer.valueOf, so a string
        // like "10.0" throws NumberFormatException, while the progress values are parsed as
        // floats.
        String purchasedValue = (mMenuItem.userValues.get("purchased") != null) ? mMenuItem.userValues.get("purchased").toString() : "0";
        String progressPart1Value = (mMenuItem.userValues.get("progressPart1") != null) ? mMenuItem.userValues.get("progressPart1").toString() : "0";
        String progressPart2Value = (mMenuItem.userValues.get("progressPart2") != null) ? mMenuItem.userValues.get("progressPart2").toString() : "0";

        final int purchased = Integer.valueOf(purchasedValue);
        // Fractions are scaled by purchased and rounded: purchased 10 with 0.34 and 0.25 gives 3
        // and 3 (2.5 rounds up), leaving a rest of 4. When both round up the rest can go below
        // zero, e.g. 3 with 0.5 and 0.5 gives 2, 2 and -1.
        int correctResult = Math.round(Float.valueOf(progressPart1Value) * purchased);
        int incorrectResult = Math.round(Float.valueOf(progressPart2Value) * purchased);
        int restResult = purchased - correctResult - incorrectResult;


        mProgressView.setMaxNumber(purchased);
        mProgressView.setCorrectNumber(correctResult);
        mProgressView.setIncorrectNumber(incorrectResult);

        // Each counter is shown only once laid out and only if its text fits
        mCorrectTitleTextView.setVisibility(View.INVISIBLE);
        mCorrectTitleTextView.setText(String.valueOf(correctResult));
        final int correctLength = getCounterTitleWidth(mCorrectTitleTextView);
        // The text width is measured now, but the check is posted so that it runs after the
        // pending layout, when getMeasuredWidth reflects the weights set below; a label narrower
        // than its text stays invisible.
        mCorrectTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mCorrectTitleTextView.setVisibility(correctLength > mCorrectTitleTextView.getMeasuredWidth() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIncorrectTitleTextView.setVisibility(View.INVISIBLE);
        mIncorrectTitleTextView.setText(String.valueOf(incorrectResult));
        final int incorrectLength = getCounterTitleWidth(mIncorrectTitleTextView);
        mIncorrectTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mIncorrectTitleTextView.setVisibility(incorrectLength > mIncorrectTitleTextView.getMeasuredWidth() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mRestTitleTextView.setVisibility(View.INVISIBLE);
        mRestTitleTextView.setText(String.valueOf(restResult));
        final int restLength = getCounterTitleWidth(mRestTitleTextView);
        mRestTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mRestTitleTextView.setVisibility(restLength > mRestTitleTextView.getMeasuredWidth() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Weights equal the counts so each label spans the matching share of the row, and a zero
        // count gets zero weight; the casts require a LinearLayout parent.
        LinearLayout.LayoutParams correctLayout = (LinearLayout.LayoutParams) mCorrectTitleTextView.getLayoutParams();
        correctLayout.weight = correctResult;
        LinearLayout.LayoutParams incorrectLayout = (LinearLayout.LayoutParams) mIncorrectTitleTextView.getLayoutParams();
        incorrectLayout.weight = incorrectResult;
        LinearLayout.LayoutParams restLayout = (LinearLayout.LayoutParams) mRestTitleTextView.getLayoutParams();
        restLayout.weight = restResult;


    }


    /**
     * Measures the pixel width of the current text with the view's paint, ignoring padding, which
     * is why each label's text is set before this is called.
     */
    private int getCounterTitleWidth(TextView textView) {
        Paint textPaint = textView.getPaint();
        Rect bounds = new Rect();
        textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
        return bounds.width();
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void applyItemStyle() {
        super.applyItemStyle();
        // No style background color means a transparent footer.
        if (mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // The shared title style goes to all three labels, then each gets its own color (correct,
        // incorrect, or dark gray for the rest), centering and a single line; without a title
        // style the labels keep their layout defaults.
        if (mItemStyleModel.title != null) {
            AMUiHelper.applyTextViewStyle(mCorrectTitleTextView, mItemStyleModel.title, null);
            mCorrectTitleTextView.setTextColor(getResources().getColor(R.color.answer_correct));
            mCorrectTitleTextView.setGravity(Gravity.CENTER);
            mCorrectTitleTextView.setMaxLines(1);

            AMUiHelper.applyTextViewStyle(mIncorrectTitleTextView, mItemStyleModel.title, null);
            mIncorrectTitleTextView.setTextColor(getResources().getColor(R.color.answer_incorrect));
            mIncorrectTitleTextView.setGravity(Gravity.CENTER);
            mIncorrectTitleTextView.setMaxLines(1);

            AMUiHelper.applyTextViewStyle(mRestTitleTextView, mItemStyleModel.title, null);
            mRestTitleTextView.setTextColor(Color.DKGRAY);
            mRestTitleTextView.setGravity(Gravity.CENTER);
            mRestTitleTextView.setMaxLines(1);
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_question_list_footer;
    }

    @Override
    protected void setupViews() {


    }
}
