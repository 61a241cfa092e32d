/*
 * Replacement for the kankan "android-wheel" widget (not served by any registry): a small
 * working stand-in with only the members this app calls. It shows the adapter's item views
 * around the current item (the middle row is the current one), a vertical swipe moves the
 * current item by one row per row height swiped, and every change of the current item calls
 * the changing listeners with the old and new index.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {

    /** Rows shown: the current item in the middle and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ROW_HEIGHT_DP = 40;

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private float touchStartY;
    private int touchStartItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
    }

    private int rowHeight() {
        return (int) (ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        if (currentItem >= itemsCount()) {
            currentItem = 0;
        }
        buildRows();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index (kept inside the adapter's range) the current item; when it changes, the
     * changing listeners are told.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        buildRows();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void buildRows() {
        removeAllViews();
        int half = VISIBLE_ITEMS / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View row;
            if (i >= 0 && i < itemsCount()) {
                row = viewAdapter.getItem(i, null, this);
            } else {
                row = new View(getContext());
            }
            if (i == currentItem) {
                row.setBackgroundColor(Color.LTGRAY);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Swiping up brings later items into the middle, swiping down earlier ones.
                int rows = Math.round((touchStartY - event.getY()) / rowHeight());
                setCurrentItem(touchStartItem + rows);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
