/*
 * Shows an image through its own matrix. fitImage sets a scale that fits the drawable inside the
 * padded view and centres it, and every later zoom or pan post-multiplies that same matrix. mZoom
 * is the zoom relative to the fitted scale, held between 1 and 4. Pinches and double taps go
 * through zoomBy, one-finger drags pan only while zoomed, and each change ends in fixTranslation,
 * which keeps the image centred or its edges flush. Setting any image or resizing the view refits
 * it and resets the zoom.
 */
package com.evnotra.ammoshell.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose image fits the view and can be zoomed with two fingers (1x to 4x) or a double
 * tap, and panned with one finger while zoomed. A new image starts fitted again.
 */
public class AMTouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix mMatrix = new Matrix();
    /**
     * A scratch buffer for reading the matrix's nine values, reused on every gesture.
     */
    private final float[] mValues = new float[9];
    private float mZoom = MIN_ZOOM;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public AMTouchImageView(Context context) {
        this(context, null);
    }

    public AMTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ImageView applies an image matrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls, taps and
                // double taps for this gesture.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: from 1 it goes to 2.5, and from any higher zoom
                // back to 1. Dividing the target by mZoom lands exactly on it; from 3 the factor
                // is 1/3.
                float target = mZoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                zoomBy(target / mZoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mZoom > MIN_ZOOM) {
                    // distanceX is the previous position minus the current one, so its negation
                    // moves the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is skipped, so a two-finger move is not also taken
        // as a pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Whether the zoomed image can still be panned in this direction: a negative direction asks
     * about the part hidden on the left, a positive one about the part hidden on the right. An
     * image that fits the view cannot be panned.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || mZoom <= MIN_ZOOM) {
            return false;
        }
        // The 0.5px margins below absorb float rounding at the edges. In a 1000px view, a
        // 2000px-wide image at transX -1000 has its right edge flush: 1000 is not above 1000.5, so
        // it cannot move right, while transX < -0.5 still lets it move left.
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float imageWidth = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return transX < -0.5f;
        } else if (direction > 0) {
            return transX + imageWidth > getWidth() + 0.5f;
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return canScrollHorizontallyFroyo(direction);
    }

    /**
     * Scales the image to fit inside the view, centred, at zoom 1.
     */
    private void fitImage() {
        if (mScaleDetector == null) {
            // Called from the super constructor, before this class is set up.
            return;
        }
        mZoom = MIN_ZOOM;
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no image, or before layout gives a size, the matrix is the identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            mMatrix.reset();
            setImageMatrix(mMatrix);
            return;
        }
        // Example: in a 1000x500 view, a 2000x500 image gets scale min(0.5, 1) = 0.5 and becomes
        // 1000x250, shifted down by (500 - 250) / 2 = 125.
        float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The zoom is clamped first, and only the factor actually applied is scaled about the
        // focus point, which keeps that point still. At zoom 3.5, a pinch factor of 1.5 asks for
        // 5.25; the zoom is clamped to 4, so the applied factor is 4/3.5.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * factor));
        float applied = newZoom / mZoom;
        mZoom = newZoom;
        mMatrix.postScale(applied, applied, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * Centres an image smaller than the view on that axis, and otherwise keeps its edges from
     * leaving gaps.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mMatrix.getValues(mValues);
        // MSCALE_X holds the fitted scale times the zoom, so these are the image's on-screen
        // sizes.
        float imageWidth = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        float imageHeight = d.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
        float dx = correction(mValues[Matrix.MTRANS_X], imageWidth, viewWidth);
        float dy = correction(mValues[Matrix.MTRANS_Y], imageHeight, viewHeight);
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift that puts trans in bounds. A smaller image gets the shift that centres it.
     * A larger one must keep trans between viewSize - imageSize and 0: with a 1000px view and a
     * 1500px image, trans 100 gives -100 and trans -700 gives +200.
     */
    private static float correction(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f - trans;
        }
        float min = viewSize - imageSize;
        if (trans < min) {
            return min - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }
}
