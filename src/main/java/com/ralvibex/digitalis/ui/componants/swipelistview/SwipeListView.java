/*
 * Swipe state lives in two places. The opened map records each opened adapter position and its
 * side, and survives scrolling; the down fields describe the one gesture in progress. A gesture
 * begins in touchDown and becomes a swipe in startSwipe once the finger moves mostly sideways.
 * onTouchEvent then drags the front's translationX between minX and maxX, and on release snap
 * opens or closes the row. Because rows are recycled, layoutChildren reapplies listeners and each
 * visible front's translation from opened after every layout.
 */
package com.ralvibex.digitalis.ui.componants.swipelistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvibex.digitalis.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A ListView whose rows hold a front view (R.id.front) over a back view (R.id.back). A tap on the
 * front calls onClickFrontView, a tap on the back onClickBackView. A horizontal swipe, or a long
 * press when setSwipeOpenOnLongPress(true), opens a row: its front moves aside and shows the back.
 * Opened to the left, offsetLeft pixels of the front stay visible; opened to the right,
 * offsetRight pixels.
 */
public class SwipeListView extends ListView {

    /**
     * Swipe modes decide which way a front may travel; minX and maxX turn them into drag limits.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    /**
     * Only passed through to onStartOpen; the opening code here behaves the same whatever the
     * action is.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private BaseSwipeListViewListener swipeListViewListener;
    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    /**
     * Width of the front left showing once it is opened; e.g. with a 400 px front and offsetLeft
     * 100, the front sits at -300.
     */
    private float offsetLeft;
    private float offsetRight;
    /**
     * Duration in milliseconds of every front animation in moveFront.
     */
    private long animationTime;
    private boolean swipeOpenOnLongPress;

    /** Opened rows: position to true when opened to the right. Touched on the UI thread only. */
    private final HashMap<Integer, Boolean> opened = new HashMap<Integer, Boolean>();
    /**
     * Lets closeOpenedItems hand its work to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Minimum sideways travel, in pixels, before a move counts as a swipe.
     */
    private final int touchSlop;

    /**
     * State of the gesture in progress, reset by touchDown on each ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    /**
     * The front's translation when the swipe started, so dragging an opened row continues from its
     * open place.
     */
    private float downTranslation;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Positions of a new adapter say nothing about the old rows.
        opened.clear();
        super.setAdapter(adapter);
    }

    /**
     * Closes every opened row. May be called from any thread: the work runs on the UI thread.
     */
    public void closeOpenedItems() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            closeAll();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeAll();
                }
            });
        }
    }

    private void closeAll() {
        // Keys are copied because entries are removed inside the loop; removing while iterating
        // keySet directly would throw ConcurrentModificationException.
        ArrayList<Integer> positions = new ArrayList<Integer>(opened.keySet());
        for (int position : positions) {
            // Each key comes from the map, so remove returns the stored side here.
            boolean right = opened.remove(position);
            // Rows scrolled off screen have no view. They are still dropped from opened and
            // reported closed, and layoutChildren lays them out closed later.
            View front = frontAt(position);
            if (front != null) {
                moveFront(front, 0);
            }
            if (swipeListViewListener != null) {
                swipeListViewListener.onClosed(position, right);
            }
        }
    }

    /**
     * Rows are recycled, so each laid out row gets the listeners and the place of its position.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View front = child.findViewById(R.id.front);
            if (front == null) {
                continue;
            }
            front.setOnClickListener(frontClick);
            // The long-click listener follows the current flag, so a change made with
            // setSwipeOpenOnLongPress takes effect at the next layout.
            front.setOnLongClickListener(swipeOpenOnLongPress ? frontLongClick : null);
            View back = child.findViewById(R.id.back);
            if (back != null) {
                back.setOnClickListener(backClick);
            }
            // The dragged front keeps its finger-driven position; resetting it here would make it
            // jump when a layout happens mid-swipe.
            if (swiping && front == downFront) {
                continue;
            }
            // Child i shows position firstVisible + i. Any running animation is cancelled so the
            // stored state applies at once.
            Boolean right = opened.get(getFirstVisiblePosition() + i);
            front.animate().cancel();
            front.setTranslationX(right == null ? 0 : openX(front, right));
        }
    }

    private final OnClickListener frontClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPositionForView finds the row holding the clicked view, and gives
            // INVALID_POSITION when that view is not in the list.
            int position = getPositionForView(v);
            if (position != INVALID_POSITION && swipeListViewListener != null) {
                swipeListViewListener.onClickFrontView(position);
            }
        }
    };

    private final OnLongClickListener frontLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = getPositionForView(v);
            if (position == INVALID_POSITION) {
                return false;
            }
            // A long press always opens to the left. On a row that is already open it does
            // nothing, but it still returns true, consuming the press.
            if (!opened.containsKey(position)) {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onStartOpen(position, swipeActionLeft, false);
                }
                open(v, position, false);
            }
            return true;
        }
    };

    private final OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            if (position != INVALID_POSITION && swipeListViewListener != null) {
                swipeListViewListener.onClickBackView(position);
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded here because a child may take the events that follow.
                // Returning true on a move that starts a swipe takes the rest of the gesture away
                // from the child.
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A DOWN that no child handled reaches here too; recording it again gives the same
            // values.
            touchDown(ev);
        }
        if (swiping || (action == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Clamped to the mode's range; e.g. a 400 px front in mode both with no offsets,
                // opened left at -400 and dragged 150 px right, sits at -250.
                float x = Math.max(minX(downFront),
                        Math.min(maxX(downFront), downTranslation + ev.getX() - downX));
                downFront.setTranslationX(x);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onMove(downPosition, x);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                snap(downFront, downPosition);
            }
            // While swiping, every event is consumed so the list does not scroll as well.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        downFront = null;
        // Gives INVALID_POSITION when the touch misses every row, leaving downFront null so no
        // swipe can start.
        downPosition = pointToPosition((int) downX, (int) downY);
        if (downPosition != INVALID_POSITION) {
            downFront = frontAt(downPosition);
        }
    }

    /** Starts a swipe once the finger has moved sideways further than up or down. */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (downFront == null || swipeMode == SWIPE_MODE_NONE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Both tests must pass: with a slop of 16, a move of dx 20 and dy 25 is treated as
        // vertical and left to the list.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        swiping = true;
        downTranslation = downFront.getTranslationX();
        // Stops the parents from taking the gesture once it is a swipe.
        requestDisallowInterceptTouchEvent(true);
        if (swipeListViewListener != null) {
            Boolean right = opened.get(downPosition);
            // A closed row reports opening toward the side of dx, with that side's action; an
            // opened row reports closing from the side it is open on.
            if (right == null) {
                swipeListViewListener.onStartOpen(downPosition,
                        dx > 0 ? swipeActionRight : swipeActionLeft, dx > 0);
            } else {
                swipeListViewListener.onStartClose(downPosition, right);
            }
        }
        return true;
    }

    /** Moves a released front to the nearest of closed, opened left and opened right. */
    private void snap(View front, int position) {
        float x = front.getTranslationX();
        float min = minX(front);
        float max = maxX(front);
        // Halfway rule: a 400 px front with offsetLeft 100 has min -300, so a release at -160
        // opens left and one at -100 closes. min or max is 0 when the mode forbids that side,
        // which skips its branch.
        if (min < 0 && x < min / 2) {
            open(front, position, false);
        } else if (max > 0 && x > max / 2) {
            open(front, position, true);
        } else {
            // remove gives null for a row that was not open, so onClosed is reported only when a
            // row actually closes.
            Boolean right = opened.remove(position);
            moveFront(front, 0);
            if (right != null && swipeListViewListener != null) {
                swipeListViewListener.onClosed(position, right);
            }
        }
    }

    private void open(View front, int position, boolean right) {
        // The map is updated before the animation, so a layout during it puts the front straight
        // at the open position.
        opened.put(position, right);
        moveFront(front, openX(front, right));
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, right);
        }
    }

    private float openX(View front, boolean right) {
        // Opening right moves the front right by its width minus offsetRight; opening left moves
        // it left by its width minus offsetLeft.
        return right ? front.getWidth() - offsetRight : -front.getWidth() + offsetLeft;
    }

    private float minX(View front) {
        // Left travel is allowed in modes both and left; otherwise the limit is 0.
        return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT
                ? openX(front, false) : 0;
    }

    private float maxX(View front) {
        return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_RIGHT
                ? openX(front, true) : 0;
    }

    private void moveFront(View front, float x) {
        // Animated over animationTime milliseconds, so getTranslationX reaches x only when the
        // animation ends.
        front.animate().translationX(x).setDuration(animationTime);
    }

    private View frontAt(int position) {
        // getChildAt returns null for indexes outside the visible rows, so off-screen positions
        // give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child == null ? null : child.findViewById(R.id.front);
    }
}
