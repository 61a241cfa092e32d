/*
 * Replacement for the kankan "android-wheel" widget (not served by any registry): a small
 * working stand-in with only the members this app calls. Listener told of every change of a
 * WheelView's current item.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /**
     * Called when the current item of the wheel changes.
     * @param wheel the wheel whose item changed
     * @param oldValue the old current item index
     * @param newValue the new current item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
