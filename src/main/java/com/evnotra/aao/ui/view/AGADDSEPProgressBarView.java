/*
 * A two-part progress bar built from two ProgressBars and a rounded background view, all inflated
 * into this layout. Every count setter calls updateUi straight away, so max, correct and incorrect
 * can be set in any order and the bars always show the latest values. Both bars share the same
 * max. The incorrect bar's progress is cumulative: for max 10, correct 3 and incorrect 2, the
 * correct bar shows 3/10 and the incorrect bar shows 5/10.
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

public class AGADDSEPProgressBarView extends RelativeLayout {

    private ProgressBar mCorrectBar;
    private ProgressBar mIncorrectBar;
    private View mBgView;
    private int mMaxNumber;
    private int mCorrectNumber;
    private int mIncorrectNumber;
    private Context mContext;

    /**
     * The inflated layout is attached to this view. The answer_correct, answer_incorrect and
     * answer_grey colours from resources are the defaults until a caller overrides them.
     */
    public AGADDSEPProgressBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_ddsep_progressbar, this);

        mBgView = findViewById(R.id.view_ddsep_progressbar_bg);
        mCorrectBar = (ProgressBar) findViewById(R.id.view_ddsep_progressbar_correct);
        mIncorrectBar = (ProgressBar) findViewById(R.id.view_ddsep_progressbar_incorrect);

        setCorrectColor(context.getResources().getColor(R.color.answer_correct));
        setIncorrectColor(context.getResources().getColor(R.color.answer_incorrect));
        setBgColor(context.getResources().getColor(R.color.answer_grey));
    }

    public void setMaxNumber(int max) {
        mMaxNumber = max;
        updateUi();
    }

    public void setCorrectNumber(int correctNumber) {
        mCorrectNumber = correctNumber;
        updateUi();
    }

    public void setIncorrectNumber(int inCorrectNumber) {
        mIncorrectNumber = inCorrectNumber;
        updateUi();
    }

    public void setCorrectColor(int color) {
        if (mCorrectBar != null) {
            // From Lollipop on, the colour is applied as a progress tint. On older versions a
            // fixed drawable is used and the colour argument is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mCorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
            }
        }
    }

    public void setIncorrectColor(int color) {
        if (mIncorrectBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIncorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mIncorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.red_progress));
            }
        }
    }

    public void setBgColor(int color) {
        if (mBgView != null) {
            // Each call builds a new rounded drawable, with its radius taken from the
            // progress_bar_corner_radius dimension.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.progress_bar_corner_radius));
            mBgView.setBackground(drawable);
        }
    }


    private void updateUi() {
        if (mCorrectBar != null) {
            mCorrectBar.setMax(mMaxNumber);
            mCorrectBar.setProgress(mCorrectNumber);
        }

        if (mIncorrectBar != null) {
            mIncorrectBar.setMax(mMaxNumber);
            // The incorrect bar gets the sum of both counts, so only the part beyond the correct
            // count stands for incorrect answers.
            mIncorrectBar.setProgress(mIncorrectNumber + mCorrectNumber);
        }
    }
}
