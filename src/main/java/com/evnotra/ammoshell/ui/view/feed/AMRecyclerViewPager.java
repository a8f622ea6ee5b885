package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView carousel that, after a drag or a fling, comes to rest with one item aligned:
 * its centre on the view's centre ({@link SnapType#CENTER}, the default) or its start edge on the
 * view's start edge ({@link SnapType#START}). setDisableAll(true) turns the snapping off so the
 * list scrolls freely. Fling speed is multiplied by the fling factor (1 by default).
 */
public class AMRecyclerViewPager extends RecyclerView {

    public enum SnapType {
        START, CENTER
    }

    private boolean mDisableAll;
    private float mFlingFactor = 1f;
    private SnapType mSnapType = SnapType.CENTER;
    private LinearSnapHelper mSnapHelper;

    public AMRecyclerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AMRecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMRecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachSnapHelper();
    }

    /**
     * True turns snapping off, false turns it back on.
     */
    public void setDisableAll(boolean disableAll) {
        mDisableAll = disableAll;
        attachSnapHelper();
    }

    /**
     * Multiplies the speed of later flings, e.g. 0.5 makes them travel about half as far.
     */
    public void setFlingFactor(float flingFactor) {
        mFlingFactor = flingFactor;
    }

    public void setSnapType(SnapType snapType) {
        mSnapType = snapType != null ? snapType : SnapType.CENTER;
        attachSnapHelper();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * mFlingFactor), (int) (velocityY * mFlingFactor));
    }

    private void attachSnapHelper() {
        if (mSnapHelper != null) {
            mSnapHelper.attachToRecyclerView(null);
            mSnapHelper = null;
        }
        if (!mDisableAll) {
            mSnapHelper = mSnapType == SnapType.START ? new StartSnapHelper() : new LinearSnapHelper();
            mSnapHelper.attachToRecyclerView(this);
        }
    }

    /**
     * Snaps the item whose start edge is nearest to the list's start edge; at the end of the list
     * the last item stays where it is rather than leaving a gap after it.
     */
    private static class StartSnapHelper extends LinearSnapHelper {
        private OrientationHelper mHorizontalHelper;
        private OrientationHelper mVerticalHelper;

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull LayoutManager layoutManager, @NonNull View targetView) {
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                OrientationHelper helper = horizontal(layoutManager);
                out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            }
            if (layoutManager.canScrollVertically()) {
                OrientationHelper helper = vertical(layoutManager);
                out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            }
            return out;
        }

        @Override
        public View findSnapView(LayoutManager layoutManager) {
            OrientationHelper helper;
            if (layoutManager.canScrollHorizontally()) {
                helper = horizontal(layoutManager);
            } else if (layoutManager.canScrollVertically()) {
                helper = vertical(layoutManager);
            } else {
                return null;
            }
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return null;
            }
            View lastChild = layoutManager.getChildAt(childCount - 1);
            if (lastChild != null
                    && layoutManager.getPosition(lastChild) == layoutManager.getItemCount() - 1
                    && helper.getDecoratedEnd(lastChild) <= helper.getEndAfterPadding()) {
                // The end of the list is showing: stay there.
                return null;
            }
            View closest = null;
            int closestDistance = Integer.MAX_VALUE;
            int start = helper.getStartAfterPadding();
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                int distance = Math.abs(helper.getDecoratedStart(child) - start);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = child;
                }
            }
            return closest;
        }

        private OrientationHelper horizontal(LayoutManager layoutManager) {
            if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
                mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return mHorizontalHelper;
        }

        private OrientationHelper vertical(LayoutManager layoutManager) {
            if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
                mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return mVerticalHelper;
        }
    }
}
