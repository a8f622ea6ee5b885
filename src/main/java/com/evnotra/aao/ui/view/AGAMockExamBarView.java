/*
 * Draws one column of a mock-exam results chart: a percentage label, a position number, and a
 * correct-answer bar whose height follows the score. The constructor inflates the bar layout into
 * this view and looks up its children, hiding both bars until setItem reports a completed exam.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.evnotra.aao.R;

public class AGAMockExamBarView extends RelativeLayout {

    private TextView mTitleTxv;
    private TextView mNumberTxv;
    private RelativeLayout mCorrectBar;
    private RelativeLayout mIncorrectBar;
    private RelativeLayout mDefaultBar;

    public AGAMockExamBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutResourceId(), this);

        findViews();
    }

    private void findViews(){
        mTitleTxv = (TextView) findViewById(R.id.bar_title_txv);
        mNumberTxv = (TextView) findViewById(R.id.number_bar_txt);
        mCorrectBar = (RelativeLayout) findViewById(R.id.correct_answers_bar);
        mIncorrectBar = (RelativeLayout) findViewById(R.id.incorrect_answers_bar);
        mDefaultBar = (RelativeLayout) findViewById(R.id.default_bar_container);

        // Both bars start hidden, so a view that never gets setItem shows no bars.
        mCorrectBar.setVisibility(GONE);
        mIncorrectBar.setVisibility(GONE);
    }

    /**
     * position is zero-based and shown as position + 1. For a completed exam, result 72.4 shows
     * "72%" and reveals the bars. Otherwise the label shows "##" and the number is shown in place
     * of the bars.
     */
    public void setItem(int position, float result, boolean completed){
        mTitleTxv.setText(completed ? String.valueOf(Math.round(result)) + "%" : "##");
        mNumberTxv.setText((position + 1) + "");

        mCorrectBar.setVisibility(completed ? VISIBLE : GONE);
        mIncorrectBar.setVisibility(completed ? VISIBLE : GONE);

        mNumberTxv.setVisibility(completed ? GONE : VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCorrectBar.getLayoutParams();
        // The height is result percent of bar_height. The int cast applies before the integer
        // division, so with result 33.3 and bar_height 200 px the product 6660 becomes 66 px. The
        // height is set even when the bars are hidden.
        params.height = (int) (result * (getResources().getDimensionPixelSize(R.dimen.bar_height))) / 100;
    }

    @LayoutRes
    private int getLayoutResourceId(){
        return R.layout.mock_exam_bar_view;
    }
}
