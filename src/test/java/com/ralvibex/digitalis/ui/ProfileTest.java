/*
 * Exercises the user profile under Robolectric. setUp signs in and downloads curricula.
 * openProfile then builds MainSlidingActivity, opens settings from drawer item 0 and taps its User
 * Profile button, returning the profile fragment's view. Tests edit text fields and wheel popups,
 * then save with the button or by answering the back dialog. Checks cover the widgets, whether the
 * activity finishes, and the values kept in shared preferences.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.UserProfileViewFragment;
import com.ralvibex.digitalis.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Job 18: the user profile, reached from settings' User Profile button. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept as the context for shared-preference reads, which still work after MainSlidingActivity
     * finishes.
     */
    private Activity start;
    private MainSlidingActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        start = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.signIn(start);
        DataManager.getInstance(start).downloadCurriculums(start);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pass null for a fresh launch; after a save, the intent the app started is passed to check
     * what the reopened profile shows.
     */
    private View openProfile(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MainSlidingActivity.class, intent).setup().get();
        activity.onItemSelected(0);
        idle();
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.content_pane).getView();
        settings.findViewById(R.id.userProfile).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof UserProfileViewFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_pane).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the button's wheel popup and swipes it by rows (positive: up, to later items). */
    private static void swipeWheel(View button, int rows) {
        button.performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        View wheel = popup.findViewById(R.id.types);
        // Uses the first child's height as one wheel row. For example, with rows 40 px tall and
        // rows = 2, the touch goes down at y = 120 and is released at y = 40, a drag of two rows
        // upward.
        int row = ((ViewGroup) wheel).getChildAt(0).getLayoutParams().height;
        long t = SystemClock.uptimeMillis();
        float y = 3 * row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        // Dismissed right after the swipe. Tests then read the button text, expecting the swipe to
        // have set it already.
        popup.dismiss();
    }

    @Test
    public void profileShowsTheUserAndSavesWheelsAndFields() throws Exception {
        View root = openProfile(null);
        assertEquals("Test", text(root, R.id.fname));
        // Both password fields are filled from the stored password "secret1".
        assertEquals("secret1", text(root, R.id.password));
        assertEquals("secret1", text(root, R.id.cPassword));

        swipeWheel(root.findViewById(R.id.professionList), 2);
        assertEquals("Medical Student", text(root, R.id.professionList));
        // Swiping the year wheel one row down (rows = -1) should show the previous calendar year.
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        swipeWheel(root.findViewById(R.id.yearList), -1);
        assertEquals(lastYear, text(root, R.id.yearList));

        ((EditText) root.findViewById(R.id.town)).setText("Leeds");
        ((EditText) root.findViewById(R.id.institute)).setText("St Mary's");
        root.findViewById(R.id.save).performClick();

        // Saving reopens the app; the profile then shows the kept values.
        assertTrue(activity.isFinishing());
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSlidingActivity.class.getName(), reopened.getComponent().getClassName());
        root = openProfile(reopened);
        assertEquals("Leeds", text(root, R.id.town));
        assertEquals("St Mary's", text(root, R.id.institute));
        assertEquals("Medical Student", text(root, R.id.professionList));
        assertEquals(lastYear, text(root, R.id.yearList));
    }

    @Test
    public void mismatchedPasswordsAreRefusedOnTheField() throws Exception {
        View root = openProfile(null);
        ((EditText) root.findViewById(R.id.password)).setText("newpass1");
        ((EditText) root.findViewById(R.id.cPassword)).setText("newpass2");
        root.findViewById(R.id.save).performClick();

        // A mismatch sets the error on the confirm field; the activity stays open and the stored
        // password is unchanged.
        assertEquals("Password not match", String.valueOf(((EditText) root.findViewById(R.id.cPassword)).getError()));
        assertFalse(activity.isFinishing());
        assertEquals("secret1", CommonUtils.getFromSharedPreference("password", "", start));

        // Back, answered YES, is refused the same way: the form stays with its edits.
        ((EditText) root.findViewById(R.id.town)).setText("Leeds");
        // YES on the back dialog runs the same check, so the mismatch keeps the profile open with
        // the edited town.
        TestSupport.answerBack(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof UserProfileViewFragment);
        assertEquals("Leeds", text(root, R.id.town));
        assertFalse(activity.isFinishing());

        // Back, answered NO, leaves the profile unsaved.
        TestSupport.answerBack(activity, DialogInterface.BUTTON_NEGATIVE);
        // NO leaves the profile, and nothing is saved.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof UserProfileViewFragment);
        assertEquals("secret1", CommonUtils.getFromSharedPreference("password", "", start));
    }

    @Test
    public void savingWithoutTouchingTheWheelsKeepsProfessionAndYear() throws Exception {
        // As a sign-in whose answer holds them leaves them.
        CommonUtils.saveInSharedPreference("profession", "Nurse", start);
        CommonUtils.saveInSharedPreference("graduation_year", "2001", start);
        View root = openProfile(null);
        assertEquals("Nurse", text(root, R.id.professionList));
        assertEquals("2001", text(root, R.id.yearList));
        ((EditText) root.findViewById(R.id.town)).setText("York");
        // Back asks whether to save; YES saves as the button does.
        TestSupport.answerBack(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("York", CommonUtils.getFromSharedPreference("town", null, start));

        assertEquals("Nurse", CommonUtils.getFromSharedPreference("profession", null, start));
        assertEquals("2001", CommonUtils.getFromSharedPreference("graduation_year", null, start));
    }
}
