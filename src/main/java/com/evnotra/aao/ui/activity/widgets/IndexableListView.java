package com.evnotra.aao.ui.activity.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * A ListView with an A–Z index bar along its right edge. Touching or dragging over a letter jumps
 * to the first section of the adapter's SectionIndexer that starts with that letter ("#" stands
 * for anything that is not a letter); a letter without a section jumps to the nearest section
 * before it. The bar shows only while fast scrolling is enabled and the adapter is a
 * SectionIndexer. A shrinked bar is drawn as a thin strip that opens out while it is touched.
 */
public class IndexableListView extends ListView {

    private static final String INDEX_LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private boolean mIndexEnabled;
    private boolean mShrinked;
    private boolean mIndexTouched;
    private int mCurrentLetter = -1;

    private Paint mBarPaint;
    private Paint mLetterPaint;
    private Paint mPreviewPaint;
    private Paint mPreviewTextPaint;
    private final RectF mBarRect = new RectF();

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows or hides the index bar. The platform's own fast scroller stays off: the index bar
     * takes its place.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Also called by the ListView constructor, before the fields of this class are set up.
        super.setFastScrollEnabled(false);
        mIndexEnabled = enabled;
        if (!enabled) {
            mIndexTouched = false;
            mCurrentLetter = -1;
        }
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mIndexEnabled;
    }

    /**
     * A shrinked bar is drawn as a thin strip without letters until it is touched.
     */
    public void setShrinked(boolean shrinked) {
        mShrinked = shrinked;
        invalidate();
    }

    public boolean isShrinked() {
        return mShrinked;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isIndexShown()) {
            return;
        }
        ensurePaints();
        updateBarRect();

        float radius = dp(4);
        canvas.drawRoundRect(mBarRect, radius, radius, mBarPaint);

        if (mShrinked && !mIndexTouched) {
            return;
        }

        float letterHeight = mBarRect.height() / INDEX_LETTERS.length();
        mLetterPaint.setTextSize(Math.min(letterHeight * 0.85f, dp(12)));
        Paint.FontMetrics metrics = mLetterPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < INDEX_LETTERS.length(); i++) {
            float y = mBarRect.top + letterHeight * (i + 0.5f);
            mLetterPaint.setColor(i == mCurrentLetter ? Color.WHITE : Color.parseColor("#DDDDDD"));
            canvas.drawText(String.valueOf(INDEX_LETTERS.charAt(i)), mBarRect.centerX(), y + baselineShift,
                    mLetterPaint);
        }

        // While a letter is held, it is shown large in the middle of the list.
        if (mIndexTouched && mCurrentLetter >= 0) {
            float size = dp(72);
            float left = (getWidth() - size) / 2f;
            float top = (getHeight() - size) / 2f;
            RectF preview = new RectF(left, top, left + size, top + size);
            canvas.drawRoundRect(preview, dp(8), dp(8), mPreviewPaint);
            Paint.FontMetrics previewMetrics = mPreviewTextPaint.getFontMetrics();
            canvas.drawText(String.valueOf(INDEX_LETTERS.charAt(mCurrentLetter)), preview.centerX(),
                    preview.centerY() - (previewMetrics.ascent + previewMetrics.descent) / 2f, mPreviewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isIndexShown() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInIndexBar(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isIndexShown()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (isInIndexBar(ev.getX(), ev.getY())) {
                        mIndexTouched = true;
                        jumpToLetter(letterAt(ev.getY()));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIndexTouched) {
                        jumpToLetter(letterAt(ev.getY()));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIndexTouched) {
                        mIndexTouched = false;
                        mCurrentLetter = -1;
                        invalidate();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scrolls to the section for the letter at the index (0 is "#", 1 is "A"...). Returns the list
     * position jumped to, or -1 when the adapter has no sections.
     */
    public int jumpToLetter(int letterIndex) {
        mCurrentLetter = letterIndex;
        invalidate();
        SectionIndexer indexer = getSectionIndexer();
        if (indexer == null || letterIndex < 0) {
            return -1;
        }
        Object[] sections = indexer.getSections();
        if (sections == null || sections.length == 0) {
            return -1;
        }
        // Walks back from the touched letter to the nearest letter that has a section.
        for (int i = letterIndex; i >= 0; i--) {
            int section = sectionForLetter(sections, INDEX_LETTERS.charAt(i));
            if (section >= 0) {
                int position = indexer.getPositionForSection(section) + getHeaderViewsCount();
                setSelection(position);
                return position;
            }
        }
        setSelection(0);
        return 0;
    }

    private int sectionForLetter(Object[] sections, char letter) {
        for (int j = 0; j < sections.length; j++) {
            String name = sections[j] == null ? "" : sections[j].toString().toUpperCase();
            if (name.isEmpty()) {
                continue;
            }
            if (letter == '#') {
                if (!Character.isLetter(name.charAt(0))) {
                    return j;
                }
            } else if (StringMatcher.match(name.substring(0, 1), String.valueOf(letter))) {
                return j;
            }
        }
        return -1;
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        // A list with header or footer views wraps the adapter that was set.
        while (adapter instanceof WrapperListAdapter && !(adapter instanceof SectionIndexer)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private boolean isIndexShown() {
        return mIndexEnabled && getSectionIndexer() != null && getCount() > 0;
    }

    private boolean isInIndexBar(float x, float y) {
        updateBarRect();
        // The touch area is wider than a shrinked strip, so the strip is easy to hit.
        float touchLeft = Math.min(mBarRect.left, getWidth() - dp(32));
        return x >= touchLeft && y >= mBarRect.top && y <= mBarRect.bottom;
    }

    private int letterAt(float y) {
        float letterHeight = mBarRect.height() / INDEX_LETTERS.length();
        int index = (int) ((y - mBarRect.top) / letterHeight);
        return Math.max(0, Math.min(index, INDEX_LETTERS.length() - 1));
    }

    private void updateBarRect() {
        float margin = dp(4);
        float width = (mShrinked && !mIndexTouched) ? dp(6) : dp(20);
        mBarRect.set(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
    }

    private void ensurePaints() {
        if (mBarPaint != null) {
            return;
        }
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(Color.argb(140, 40, 40, 40));
        mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
        mLetterPaint.setFakeBoldText(true);
        mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviewPaint.setColor(Color.argb(200, 40, 40, 40));
        mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviewTextPaint.setColor(Color.WHITE);
        mPreviewTextPaint.setTextAlign(Paint.Align.CENTER);
        mPreviewTextPaint.setTextSize(dp(40));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
