/*
 * Shows one vertical bar for a quiz-style result, drawn from an inflated layout holding a
 * background view and two stacked progress bars. The constructor inflates the layout, looks up the
 * three views and colors them from resources. Callers choose which bar is visible with setCorrect
 * and feed a shared maximum plus a count for each bar. Each count or maximum setter stores its
 * value and then refreshes both bars through updateUi.
 */
package com.evnotra.aao.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnotra.aao.R;

public class AGAVerticalProgressBarView extends RelativeLayout {

    private View mBgView;

    private ProgressBar mCorrectBar;

    private ProgressBar mIncorrectBar;

    /**
     * Chooses the visible bar: true shows the correct bar, false the incorrect one, never both.
     */
    private boolean isCorrect;

    private int mCorrectNumber;
    private int mIncorrectNumber;
    /**
     * One maximum serves both bars, so their fill is measured on the same scale.
     */
    private int mMaxNumber;

    public AGAVerticalProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_vertical_progressbar, this);

        // Get references to the views
        mBgView = findViewById(R.id.view_ddsep_progressbar_bg);
        mCorrectBar = (ProgressBar) findViewById(R.id.view_ddsep_progressbar_correct);
        mIncorrectBar = (ProgressBar) findViewById(R.id.view_ddsep_progressbar_incorrect);

        // Set items color
        setCorrectColor(context.getResources().getColor(R.color.answer_correct));
        setIncorrectColor(context.getResources().getColor(R.color.answer_incorrect));
        setBgColor(context.getResources().getColor(R.color.answer_grey));
        mCorrectBar.setEnabled(false);
        mIncorrectBar.setEnabled(false);
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
        mCorrectBar.setVisibility(this.isCorrect ? VISIBLE : GONE);
        mIncorrectBar.setVisibility(!this.isCorrect ? VISIBLE : GONE);
    }

    public void setMaxNumber(int max){
        this.mMaxNumber = max;
        updateUi();
    }

    public void setCorrectNumber(int correct){
        this.mCorrectNumber = correct;
        updateUi();
    }

    public void setIncorrectNumber(int incorrect){
        this.mIncorrectNumber = incorrect;
        updateUi();
    }

    public void setCorrectColor(int color){
        if(mCorrectBar != null) {
            // Tint lists need API 21; below that a fixed drawable from resources is applied
            // instead, whatever color is passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mCorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
            }
        }
    }

    public void setIncorrectColor(int color){
        if(mIncorrectBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIncorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mIncorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.red_progress));
            }
        }
    }

    public void setBgColor(int color){
        if(mBgView != null){
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);

            // getDimensionPixelOffset truncates the dimension to whole pixels.
            shape.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.progress_bar_corner_radius));
            mBgView.setBackground(shape);
        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max. If
     * setCorrectNumber(5) runs while the max is still 0, the progress is held at 0. A later
     * setMaxNumber(10) calls this again and restores 5 of 10.
     */
    private void updateUi(){
        if(mCorrectBar != null) {
            mCorrectBar.setMax(mMaxNumber);
            mCorrectBar.setProgress(mCorrectNumber);
        }

        if(mIncorrectBar != null) {
            mIncorrectBar.setMax(mMaxNumber);
            mIncorrectBar.setProgress(mIncorrectNumber);
        }
    }
}
