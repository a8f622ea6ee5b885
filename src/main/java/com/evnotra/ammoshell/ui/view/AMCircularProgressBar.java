/*
 * Draws a progress ring: a full track circle and, over it, an arc covering the progress share of a
 * turn, both stroked 3dp wide inside the largest square that fits within the padding. setProgress
 * keeps the value in 0..100 and asks for a redraw only when it changes, and onDraw works out the
 * ring's bounds from the current size on every pass.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0..100 (used around the play button
 * of an audio note).
 */
public class AMCircularProgressBar extends View {

    private static final int DEFAULT_TRACK_COLOR = 0xFFDDDDDD;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF1E88E5;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int progress;

    public AMCircularProgressBar(Context context) {
        this(context, null);
    }

    public AMCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 3dp is converted to pixels for the screen density, and both paints use it so the arc
        // lies exactly over the track.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(DEFAULT_TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps give the arc rounded ends that reach half a stroke past its sweep.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(DEFAULT_PROGRESS_COLOR);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        int clamped = Math.max(0, Math.min(100, progress));
        // An unchanged value causes no redraw.
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the padded area.
        float half = progressPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half;
        float bottom = getHeight() - getPaddingBottom() - half;
        // The smaller side keeps the ring circular: a 100x60 content box gives a circle 60 across,
        // centred horizontally.
        float size = Math.min(right - left, bottom - top);
        if (size <= 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        arcBounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawOval(arcBounds, trackPaint);
        if (progress > 0) {
            // -90 degrees is twelve o'clock and the sweep turns clockwise; progress 25 sweeps 90
            // degrees, to three o'clock.
            canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, progressPaint);
        }
    }
}
