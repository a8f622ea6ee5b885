/*
 * Gallery that sees every touch gesture itself, even one a child would take, resets its touch
 * state after a tap and does not fling.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AMFancyCoverFlow extends Gallery {

    public AMFancyCoverFlow(Context context) {
        super(context);
    }

    public AMFancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMFancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Feeding the event to this view's own touch handling first lets the gallery track drags
        // that start on a child; whether to intercept is still decided by Gallery.
        onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Resets the touch state after a tap by calling onDown again.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean super_ret = super.onSingleTapUp(e);
        onDown(e);
        return super_ret;
    }

    /**
     * Flinging is disabled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
