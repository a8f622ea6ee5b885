// Stand-in for com.aigestudio.wheelpicker.WheelPicker (AigeStudio WheelPicker), which no registry
// serves. Only the members the app calls: a vertical wheel of text items that the user drags,
// flings or taps to pick one, reporting the pick through OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items as a wheel: the selected item sits in the middle between two lines, with its
 * neighbours above and below fading out. Dragging or flinging turns the wheel, which always comes
 * to rest on an item; tapping an item above or below turns the wheel to it. When the wheel comes
 * to rest after a user gesture, the listener receives the item in the middle.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION_MS = 250;

    private final List<Object> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private OnItemSelectedListener listener;
    private VelocityTracker velocityTracker;

    private int itemHeight;
    private int selectedPosition;
    /** Wheel offset in pixels: position p is in the middle when the offset is p * itemHeight. */
    private int scrollOffset;

    private float downY;
    private float lastY;
    private boolean dragging;
    /** True while a turn started by the user is still settling, so its end is reported. */
    private boolean userTurn;

    private int selectedTextColor = Color.parseColor("#222222");
    private int textColor = Color.parseColor("#888888");

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.parseColor("#BBBBBB"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        itemHeight = (int) Math.ceil((metrics.descent - metrics.ascent) * 2f);

        setFocusable(true);
        setClickable(true);
    }

    /**
     * Replaces the items (their toString is shown). The selection is kept when still in range,
     * otherwise it moves to the first item.
     */
    public void setData(List data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (selectedPosition >= this.data.size()) {
            selectedPosition = 0;
        }
        scroller.forceFinished(true);
        scrollOffset = selectedPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return new ArrayList<>(data);
    }

    /**
     * Moves the wheel to the position at once, without notifying the listener.
     */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            selectedPosition = 0;
            return;
        }
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scroller.forceFinished(true);
        userTurn = false;
        scrollOffset = selectedPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int desiredWidth = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight() + itemHeight;
        int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = contentTop + contentHeight / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        // The two lines frame the middle row.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2f, linePaint);

        if (data.isEmpty() || itemHeight == 0) {
            return;
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int middle = Math.round(scrollOffset / (float) itemHeight);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = centerY + (i * itemHeight - scrollOffset);
            float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
            if (distance >= 1f) {
                continue;
            }
            boolean isMiddle = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(isMiddle ? selectedTextColor : textColor);
            textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, textPaint);
        }
        textPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                downY = event.getY();
                lastY = downY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset = clampOffset(scrollOffset - Math.round(y - lastY));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                userTurn = true;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        postInvalidateOnAnimation();
                    } else {
                        snapTo(Math.round(scrollOffset / (float) itemHeight));
                    }
                } else {
                    // A tap turns the wheel to the tapped row.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    snapTo(Math.round(scrollOffset / (float) itemHeight) + rows);
                    performClick();
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                userTurn = true;
                snapTo(Math.round(scrollOffset / (float) itemHeight));
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Up and down keys turn the wheel one item.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!data.isEmpty() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            userTurn = true;
            snapTo(selectedPosition + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = clampOffset(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
            invalidate();
        }
    }

    private void snapTo(int position) {
        int target = Math.max(0, Math.min(position, data.size() - 1));
        scroller.forceFinished(true);
        int dy = target * itemHeight - scrollOffset;
        if (dy == 0) {
            settle();
            return;
        }
        scroller.startScroll(0, scrollOffset, 0, dy, SNAP_DURATION_MS);
        postInvalidateOnAnimation();
    }

    /**
     * Ends a turn: an off-row offset snaps on to the nearest item first; on an item, the
     * selection is taken and a turn made by the user is reported.
     */
    private void settle() {
        int nearest = Math.round(scrollOffset / (float) itemHeight);
        if (nearest * itemHeight != scrollOffset) {
            snapTo(nearest);
            return;
        }
        selectedPosition = Math.max(0, Math.min(nearest, data.size() - 1));
        invalidate();
        if (userTurn) {
            userTurn = false;
            if (listener != null) {
                listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
            }
        }
    }

    private int maxOffset() {
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(offset, maxOffset()));
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
