/*
 * Replacement for the kankan "android-wheel" widget (not served by any registry): a small
 * working stand-in with only the members this app calls. Adapter giving a WheelView one
 * TextView row per array element; subclasses may restyle rows in configureTextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

    protected Context context;
    private final T[] items;
    private int textSize = 24;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    /** Text size of the rows, in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Styles a row before it is shown. */
    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF101010);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /** The row view of item index (cachedView is reused when it is a TextView). */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }
}
