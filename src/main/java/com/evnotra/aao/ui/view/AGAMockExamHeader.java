/*
 * Header for a mock exam card that shows the exam title, an attempt count and one bar per past
 * score. The bars are not created here: findViews collects the children that the layout's body
 * block holds, and each one must be an AGAMockExamBarView or the cast throws. setItem then fills
 * every collected bar from the comma-separated previousResults string.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMockExam;

import java.util.ArrayList;
import java.util.List;

public class AGAMockExamHeader extends LinearLayout {

    /*
    Declaration
     */
    private TextView examTitleTxv;
    private TextView examAttemptsTxv;
    /**
     * The number of bars is fixed by the inflated layout; setItem never adds or removes any.
     */
    private List<AGAMockExamBarView> barViews;

    private AGAMockExam exam;

    /*
    Init
     */
    public AGAMockExamHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before findViews, which looks the children up inside this view.
        inflater.inflate(getLayoutResourceId(), this);

        findViews();
    }

    private void findViews() {

        examTitleTxv = (TextView)findViewById(R.id.mock_exam_title);
        examAttemptsTxv = (TextView)findViewById(R.id.mock_exam_attempts);

        LinearLayout previousAttemptsBlock = (LinearLayout)findViewById(R.id.mock_exam_body);

        barViews = new ArrayList<>();

        int count = previousAttemptsBlock.getChildCount();
        for(int i = 0 ; i < count ; i++) {
            AGAMockExamBarView child = (AGAMockExamBarView)previousAttemptsBlock.getChildAt(i);
            barViews.add(child);
        }
    }

    /*
    Mutators
     */
    public void setItem(AGAMockExam item) {

        this.exam = item;

        String previousResults = item.previousResults;
        // String.split drops trailing empty strings but always returns at least one element, so ""
        // gives [""] and "72,88," gives ["72","88"].
        String[] previousResultSplit = previousResults.split(",");

        examTitleTxv.setText(item.title);
        String subtitle = "";
        if(previousResultSplit.length > 0) {
            String suffix = previousResultSplit.length > 1 ? " attempts" : " attempt";
            // An empty last element means there are no results, so "" shows no subtitle. "72,88"
            // shows "2 attempts" and "72" shows "1 attempt".
            subtitle = previousResultSplit[previousResultSplit.length - 1].isEmpty() ? "" : previousResultSplit.length + suffix;
        }

        examAttemptsTxv.setText(subtitle);

        for(int i = 0 ; i < barViews.size() ; i++ ) {

            AGAMockExamBarView currentView = barViews.get(i);

            // Example with "72,88" and four bars: bars 0 and 1 get 72 and 88 marked true, and bars
            // 2 and 3 get 0 marked false. An empty middle entry, as in "72,,88", also gets 0 and
            // false.
            if(i < previousResultSplit.length) {

                if(previousResultSplit[i].isEmpty()) {
                    currentView.setItem(i, 0f, false);
                } else {
                    // Float.valueOf throws NumberFormatException on an entry that is not a number.
                    currentView.setItem(i, Float.valueOf(previousResultSplit[i]), true);
                }

            } else {
                currentView.setItem(i, 0f, false);
            }
        }

    }

    @LayoutRes
    protected int getLayoutResourceId() {
        return R.layout.mock_exam_header_view;
    }


}
