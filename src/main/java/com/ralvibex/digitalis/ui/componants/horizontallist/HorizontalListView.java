/*
 * A horizontal adapter view that builds one child per adapter item, lays them side by side and
 * shifts them all by a scroll offset. Drags and flings seen by a GestureDetector change mScrollX,
 * which is clamped to between 0 and mMaxX, and each change requests a new layout that moves the
 * children. A Scroller drives flings through computeScroll. Adapter changes set mDataChanged, and
 * the next measure or layout pass drops all children and asks the adapter for fresh views. mMaxX
 * is only known after a layout, as the total child width less the view's width.
 */
package com.ralvibex.digitalis.ui.componants.horizontallist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List that lays out its adapter's views left to right and scrolls sideways. Every change of the
 * adapter's data rebuilds the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Distance in pixels the row is shifted left; the child at row offset x is laid out at x -
     * mScrollX.
     */
    private int mScrollX;
    /**
     * Largest allowed mScrollX, recomputed in each onLayout; it stays 0 until the first layout.
     */
    private int mMaxX;
    /**
     * Starts true so the first measure builds the children.
     */
    private boolean mDataChanged = true;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Unlike onChanged, which keeps the offset and lets onLayout clamp it, invalidation
            // also returns the row to its start.
            mScrollX = 0;
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when the finger lands; returning true keeps the detector
                // reporting the scroll and fling that follow.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value and moves the content left.
                scrollTo(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated for the same reason: a leftward fling has negative velocity
                // but must raise mScrollX. The fling is bounded to 0..mMaxX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                invalidate();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mDataChanged = true;
        // A new adapter starts scrolled to its first item.
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the view at the given position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already has mScrollX subtracted, so adding it back gives the child's offset
            // in the row; e.g. left 150 with mScrollX 200 scrolls to 350. Child indexes match
            // adapter positions because rebuildChildren adds every item.
            scrollTo(getChildAt(position).getLeft() + mScrollX);
        }
    }

    private void scrollTo(int x) {
        // Clamped with mMaxX from the last layout: x = -20 becomes 0, and x = 900 with mMaxX 600
        // becomes 600.
        mScrollX = Math.max(0, Math.min(x, mMaxX));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children get an unspecified width so each takes its own width. Their height is capped at
        // the view's height unless that height is itself unspecified.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The height is exact when the parent fixes it, and otherwise that of the tallest child.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightSize : maxHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private void rebuildChildren() {
        mDataChanged = false;
        // The InLayout variants change children without requesting another layout, since this runs
        // inside measure or layout.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A null convertView means every child is a new view; nothing is recycled.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = LayoutParamsHelper.createWrapWrap();
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            rebuildChildren();
            // This catches a data change that arrived after the last measure; the fresh children
            // must be measured before their widths are read below.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x - mScrollX, 0, x - mScrollX + width, child.getMeasuredHeight());
            x += width;
        }
        // E.g. children totalling 900 px in a 300 px wide view give mMaxX 600; a row narrower than
        // the view gives 0.
        mMaxX = Math.max(0, x - (right - left));
        // Shrinking the data or the view's width can leave the offset past the new end.
        if (mScrollX > mMaxX) {
            mScrollX = mMaxX;
        }
    }

    @Override
    public void computeScroll() {
        // Runs while drawing; each fling step moves the row and posts another invalidate until the
        // scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including those a child handled, so a drag that starts on
        // a child still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
