/*
 * A rounded progress bar made of a background view and a ProgressBar, both taken from the inflated
 * layout. The constructor sets a blue fill and a grey background from color resources.
 * setMaxNumber and setCorrectNumber each store their value and then reapply both through updateUi.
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

public class AGAMockProgressBarView extends RelativeLayout {
    private ProgressBar mCorrectBar;

    private int mCorrectNumber;
    private int mMaxNumber;
    private View mBgView;
    private Context mContext;

    public AGAMockProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ddsep_progressbar, this);
        //findViews
        mBgView = findViewById(R.id.view_ddsep_progressbar_bg);
        mCorrectBar = (ProgressBar) findViewById(R.id.view_ddsep_progressbar_correct);
        // The colors can only be set after the views are found. Both color setters do nothing when
        // their view is null.
        setFiller(context.getResources().getColor(R.color.blue_styleguide));
        setBgColor(context.getResources().getColor(R.color.answer_grey));

    }

    public void setMaxNumber(int mMaxNumber) {
        this.mMaxNumber = mMaxNumber;
        updateUi();
    }

    public void setCorrectNumber(int mCorrectNumber) {
        this.mCorrectNumber = mCorrectNumber;
        updateUi();
    }

    public void setFiller(int color) {
        if (mCorrectBar != null) {
            // On API 21 and above the bar is tinted with the given color. Below that, a fixed
            // drawable resource is set and the color argument is not used.
            if (Build.VERSION.SDK_INT >= 21) {
                mCorrectBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                mCorrectBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
            }
        }
    }

    public void setBgColor(int color) {
        if (mBgView != null) {
            GradientDrawable grad = new GradientDrawable();
            grad.setColor(color);
            // A new rounded drawable is built on every call, so each call replaces the previous
            // background.
            grad.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.progress_bar_corner_radius));
            mBgView.setBackground(grad);
        }
    }

    private void updateUi() {
        if (mCorrectBar != null) {
            mCorrectBar.setMax(mMaxNumber);
            // updateUi writes both max and progress every time, so the two setters can be called
            // in either order. ProgressBar clamps progress to the current max, but the next call
            // writes the stored progress again. Example: setCorrectNumber(12) while max is 0 shows
            // 0, and a later setMaxNumber(50) shows 12 of 50.
            mCorrectBar.setProgress(mCorrectNumber);
        }
    }
}
