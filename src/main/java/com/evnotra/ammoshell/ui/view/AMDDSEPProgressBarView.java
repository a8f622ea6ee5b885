/*
 * Shows correct and incorrect answer counts as two progress bars over a rounded background view,
 * all inflated from a layout into this RelativeLayout. Each count setter stores its value and then
 * redraws both bars through updateUi, so the setters may run in any order; the color setters
 * change only appearance.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.R;

public class AMDDSEPProgressBarView extends RelativeLayout {

    private ProgressBar mCorrectBar, mIncorrectBar;
    private View mBgView;
    /**
     * Counts start at zero and share one scale; because ProgressBar clamps progress to its max, a
     * sum above mMaxNumber shows the incorrect bar full.
     */
    private int mMaxNumber, mCorrectNumber, mIncorrectNumber;

    public AMDDSEPProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.am_ddsep_progressbar_view, this);

        mBgView = findViewById(R.id.view_ddsep_progressbar_bg);
        mCorrectBar = findViewById(R.id.view_ddsep_progressbar_correct);
        mIncorrectBar = findViewById(R.id.view_ddsep_progressbar_incorrect);

        setCorrectColor(context.getResources().getColor(R.color.answer_correct));
        setIncorrectColor(context.getResources().getColor(R.color.answer_incorrect));
        setBgColor(context.getResources().getColor(R.color.answer_grey));
    }

    public void setMaxNumber(int max) {
        mMaxNumber = max;
        updateUi();
    }

    public void setCorrectNumber(int value) {
        mCorrectNumber = value;
        updateUi();
    }

    public void setIncorrectNumber(int value) {
        mIncorrectNumber = value;
        updateUi();
    }

    public void setCorrectColor(int color) {
        if(mCorrectBar != null) {
            // From API 21 the given color tints the bar; below that a fixed drawable resource is
            // set instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mCorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
            }
        }
    }

    public void setIncorrectColor(int color) {
        if(mIncorrectBar != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIncorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mIncorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.red_progress));
            }
        }
    }

    public void setBgColor(int color) {
        if(mBgView != null) {
            GradientDrawable gDraw = new GradientDrawable();
            gDraw.setColor(color);
            gDraw.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.progress_bar_corner_radius));
            mBgView.setBackground(gDraw);
        }
    }

    /**
     * Max is set before progress each time because ProgressBar clamps progress to the current max,
     * so a count set while max was still 0 is reapplied once max grows.
     */
    private void updateUi() {
        if(mCorrectBar != null) {
            mCorrectBar.setMax(mMaxNumber);
            mCorrectBar.setProgress(mCorrectNumber);
        }
        if(mIncorrectBar != null) {
            mIncorrectBar.setMax(mMaxNumber);
            // Cumulative value: with max 10, correct 3 and incorrect 2, the bars show 3/10 and
            // 5/10.
            mIncorrectBar.setProgress(mIncorrectNumber+ mCorrectNumber);
        }
    }
}
