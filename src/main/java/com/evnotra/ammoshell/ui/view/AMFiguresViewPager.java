/*
 * ViewPager that lets AMTouchImageView children claim horizontal drags before the pager changes
 * page.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AMFiguresViewPager extends ViewPager {
    public AMFiguresViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof AMTouchImageView) {
            // dx is negated to turn the drag delta into the scroll direction the image is asked
            // about.
            return ((AMTouchImageView) v).canScrollHorizontallyFroyo(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}
