/*
 * Gestures reach onInterceptTouchEvent and onTouchEvent, which share the tracking fields:
 * startTracking records the down point and the swipeable row under it, decideSwipe sorts the first
 * real move into a swipe or a scroll, and during a swipe the list cancels its own touch handling
 * and drives that row's offset. On release the row animates fully open or shut, and mOpenRow
 * remembers the one row left open. MenuAdapter wraps the caller's adapter so each row is a
 * SwipeMenuLayout whose buttons the creator builds once per new row view. Recycled rows are
 * snapped shut before rebinding, so an open menu never shows on another position.
 */
package com.evnotra.ammoshell.ui.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be swiped to the left to reveal buttons that a
 * {@link SwipeMenuCreator} makes. Without a creator it is a plain ListView. A swipe past half the
 * menu's width opens the menu, a shorter one springs back; one row is open at a time, and a touch
 * on another row or on the open row's content closes it. Rows of a {@link BaseSwipListAdapter}
 * whose getSwipEnableByPosition is false do not swipe.
 */
public class SwipeMenuListView extends ListView {

    /**
     * NONE until the gesture is classified; once it becomes SWIPE or SCROLL, decideSwipe makes no
     * further decision until resetTracking or the next down.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    /**
     * Called when a menu button is tapped. Return true to keep the menu open, false to close it.
     */
    public interface OnMenuItemClickListener {
        /**
         * position is the adapter position the row was last bound to; index is the button's place
         * in the order it was added, 0 for the first.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The caller's own adapter, kept unwrapped so setMenuCreator can wrap it again and canSwipe
     * can ask it about positions.
     */
    private ListAdapter mInnerAdapter;

    /**
     * Distance in pixels, scaled for the device, that a finger must travel before a move counts as
     * a swipe or a scroll.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = STATE_NONE;
    /**
     * The touched row's offset at the down, so a drag on an already open row continues from open
     * instead of jumping back to closed.
     */
    private float mStartOffset;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * May come before or after setAdapter.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // The wrapping depends on the creator, so the adapter is set again to wrap or unwrap it.
        if (mInnerAdapter != null) {
            setAdapter(mInnerAdapter);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mInnerAdapter = adapter;
        // Rows of the previous adapter must not be closed or dragged later, so both references are
        // dropped.
        mOpenRow = null;
        mTouchRow = null;
        if (adapter != null && mMenuCreator != null) {
            super.setAdapter(new MenuAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is tracked here as well as in onTouchEvent because when a row's view takes the
        // down, the list's onTouchEvent never sees it.
        if (mMenuCreator != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTracking(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Intercepting keeps every later move of the swipe coming to this list's
                    // onTouchEvent.
                    if (mTouchState == STATE_SWIPE) {
                        return true;
                    }
                    if (decideSwipe(ev)) {
                        // From here the row's views get a cancel and this list takes the gesture.
                        cancelListTouch(ev);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuCreator == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The swipe can be decided here when no child took the down, so the moves come
                // straight to the list.
                if (mTouchState != STATE_SWIPE && decideSwipe(ev)) {
                    cancelListTouch(ev);
                }
                if (mTouchState == STATE_SWIPE) {
                    // Moving left raises the offset: started at 0 with the down at x 300, a finger
                    // now at x 220 gives 80, which setOffset clamps to the menu's width.
                    mTouchRow.setOffset(mStartOffset + (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == STATE_SWIPE) {
                    // With a menu 144 px wide the threshold is 72: released at 80 it opens to 144,
                    // released at 60 it closes.
                    if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2f) {
                        mTouchRow.animateTo(mTouchRow.getMenuWidth());
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.animateTo(0);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    // Returning without calling super keeps the list from treating the swipe as a
                    // row click.
                    resetTracking();
                    return true;
                }
                // STATE_NONE means the finger never passed the slop, i.e. a tap; the touched row
                // can equal the open row only when the tap landed on it, since startTracking
                // closes any other.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTouchRow != null
                        && mTouchRow == mOpenRow && mTouchState == STATE_NONE) {
                    // A tap on the open row's content closes the menu instead of selecting the row.
                    mOpenRow.animateTo(0);
                    mOpenRow = null;
                    cancelListTouch(ev);
                    resetTracking();
                    return true;
                }
                resetTracking();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = STATE_NONE;
        mTouchRow = null;
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            // Rows that cannot swipe leave mTouchRow null, so decideSwipe never starts a swipe on
            // them.
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).canSwipe()) {
                mTouchRow = (SwipeMenuLayout) child;
            }
        }
        // A down on any other row, or on no row at all, closes the open menu.
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.animateTo(0);
            mOpenRow = null;
        }
        mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
    }

    /**
     * A mostly horizontal move past the touch slop starts a swipe; a vertical one leaves the
     * gesture to the list's scrolling.
     */
    private boolean decideSwipe(MotionEvent ev) {
        // Only the first qualifying move of a gesture decides it.
        if (mTouchState != STATE_NONE || mTouchRow == null) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // With a slop of 16: dx 30 and dy 10 swipes (30 > 20); dx 30 and dy 20 does not (30 < 40),
        // and since dy passes the slop it becomes a scroll.
        if (dx > mTouchSlop && dx > dy * 2) {
            mTouchState = STATE_SWIPE;
            // Stops enclosing views from taking over the horizontal drag.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (dy > mTouchSlop) {
            mTouchState = STATE_SCROLL;
        }
        return false;
    }

    private void resetTracking() {
        mTouchState = STATE_NONE;
        mTouchRow = null;
    }

    /**
     * Clears the list's pressed row and pending click.
     */
    private void cancelListTouch(MotionEvent ev) {
        // The copy keeps the coordinates and time of the real event; obtain hands out a pooled
        // event, so it is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private int defaultItemWidth() {
        // 72dp converted with the screen density, e.g. 216 px at density 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
    }

    /**
     * One row: the adapter's view with the menu laid out just past its right edge. Both move left
     * by the offset, which runs from 0 (closed) to the menu's width (open).
     */
    private class SwipeMenuLayout extends FrameLayout {
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * Set on every bind in getView, so it follows the view as it is recycled to other
         * positions.
         */
        private int mPosition;
        private float mOffset;
        private ValueAnimator mAnimator;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            setContentView(contentView);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            mMenuView.setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final View item = menu.getMenuItems().get(i);
                // Each listener needs its own copy of the button's index.
                final int index = i;
                ViewGroup.LayoutParams lp = item.getLayoutParams();
                // MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the 72dp
                // default as well.
                int width = lp != null && lp.width > 0 ? lp.width : defaultItemWidth();
                mMenuView.addView(item, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the tap closes the menu.
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        if (!keepOpen) {
                            animateTo(0);
                            if (mOpenRow == SwipeMenuLayout.this) {
                                mOpenRow = null;
                            }
                        }
                    }
                });
            }
            // Added after the content so the menu draws above it; onLayout places it past the
            // row's right edge.
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (mContentView != null) {
                // The new content goes back in at index 0, below the menu.
                removeView(mContentView);
            }
            mContentView = contentView;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
            addView(contentView, 0, params);
            // New content takes the current offset so it stays in line with the menu.
            contentView.setTranslationX(-mOffset);
        }

        void setPosition(int position) {
            mPosition = position;
        }

        int getMenuWidth() {
            // Measured width is 0 before the first measure, so until then every offset clamps to
            // 0.
            return mMenuView.getMeasuredWidth();
        }

        boolean canSwipe() {
            if (mMenu.getMenuItems().isEmpty()) {
                return false;
            }
            if (mInnerAdapter instanceof BaseSwipListAdapter) {
                return ((BaseSwipListAdapter) mInnerAdapter).getSwipEnableByPosition(mPosition);
            }
            return true;
        }

        float getOffset() {
            return mOffset;
        }

        void setOffset(float offset) {
            // Clamped to [0, menu width]: -10 becomes 0, and 500 becomes 144 for a menu 144 px
            // wide.
            mOffset = Math.max(0, Math.min(getMenuWidth(), offset));
            mContentView.setTranslationX(-mOffset);
            mMenuView.setTranslationX(-mOffset);
        }

        void animateTo(float target) {
            if (mAnimator != null) {
                // Cancelling the running animation keeps two animations from fighting over the
                // offset.
                mAnimator.cancel();
            }
            // Runs from the current offset, so every move takes 200 ms whatever its distance.
            mAnimator = ValueAnimator.ofFloat(mOffset, target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        void closeImmediately() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            // No animation here: a recycled row must show closed at once for its new position.
            setOffset(0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int width = right - left;
            // The menu sits just outside the row at offset 0: in a row 1080 px wide a 144 px menu
            // spans 1080 to 1224, and at offset 144 the translation brings it to 936 to 1080.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), bottom - top);
        }
    }

    /**
     * Puts each row of the given adapter into a {@link SwipeMenuLayout}; everything else is the
     * given adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled layout keeps its menu, so the creator runs only for new layouts; the
            // inner adapter rebinds into the old content view, which is swapped only if it returns
            // a different one.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.closeImmediately();
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                if (content != layout.getContentView()) {
                    layout.setContentView(content);
                }
            } else {
                View content = mAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(mAdapter.getItemViewType(position));
                mMenuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), content, menu);
            }
            // The recycled layout now shows another position, closed, so it can no longer be the
            // open row.
            if (layout == mOpenRow) {
                mOpenRow = null;
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the inner adapter, so its notifyDataSetChanged refreshes this list
            // directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
