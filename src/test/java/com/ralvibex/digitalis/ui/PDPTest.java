/*
 * Exercises the PDP screens of MainSlidingActivity under Robolectric. Each test signs in, seeds
 * PDPs on BackendServer through DataManager, wipes the local database and downloads again so the
 * list is built from what the server holds. It then drives row buttons, the new and edit form and
 * their dialogs with clicks. Results are not checked at once: the helpers poll through waitFor,
 * idling the main looper between checks, until the server's JSON for the signed-in email and the
 * visible rows agree. Assertions read both the widgets and that stored JSON, so each step checks
 * the screen and the record together.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.activities.AddPDPViewFragment;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.MyCPDFragment;
import com.ralvibex.digitalis.ui.activities.PDPListView;
import com.ralvibex.digitalis.ui.dialogs.GoodPDPPopup;
import com.ralvibex.digitalis.ui.dialogs.ShareViewPopup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Jobs 15 and 16: the PDP list and its row actions, new and edit PDP, signed in against the
 * backend stand-in, driven through MainSlidingActivity as the drawer and callbacks do.
 */
@RunWith(RobolectricTestRunner.class)
public class PDPTest {

    /**
     * Replaced in the recreate test by the activity the controller rebuilds, so helpers always
     * read the live activity.
     */
    private MainSlidingActivity activity;
    private DataManager dm;
    /**
     * Returned by signIn; server.pdps(email) looks up this user's PDPs with it.
     */
    private String email;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clears singleton state so data from one test cannot leak into the next.
        TestSupport.resetSingletons();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        email = TestSupport.signIn(start);
        server = BackendServer.get();
        dm = DataManager.getInstance(start);
        // Runs before MainSlidingActivity is built, so that activity starts with the downloaded
        // data already present.
        dm.downloadCurriculums(start); // as the splash does
        activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
    }

    // --- helpers ---

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper
        // first, so posted callbacks run before the condition is read.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // One last check after the loop: a late success still passes, and a failure reports "timed
        // out".
        assertTrue("timed out", condition.call());
    }

    /** Seeds PDPs on the server, then opens PDP from the drawer with an empty database. */
    private void openList(String... titles) throws Exception {
        // Each seeded PDP runs from 01/Mar/2024 to 31/Mar/2024, with remarks "<title> remarks" and
        // item "201". The call must return the string "sucess".
        for (String title : titles) {
            assertEquals("sucess", dm.createPDP(title, "2", "10", "01/Mar/2024", "31/Mar/2024",
                    title + " remarks", "", "201", activity));
        }
        // Dropping the local database and downloading again makes the list reflect the server's
        // records rather than anything held locally.
        dm.deleteDB(activity);
        dm.downloadCurriculums(activity);
        // Drawer item 2 opens the PDP list; the first test confirms this through the action bar
        // title "PDP".
        activity.onItemSelected(2);
        // Waits for exactly one row per seeded title; openList() with no titles waits for an empty
        // list.
        waitForRows(titles.length);
    }

    /**
     * Reads the text of one view id from each child of the ListView. Only laid-out children are
     * counted, so the result matches what is on screen.
     */
    private List<String> rows(final int id) {
        ListView list = PDPListView.swipeListView;
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private void waitForRows(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment and adapter checks stop rows() from reading a list that is not yet
                // shown or bound.
                return current() instanceof PDPListView && PDPListView.swipeListView.getAdapter() != null
                        && rows(R.id.title).size() == count;
            }
        });
    }

    /**
     * Returns the first visible row with a matching title. It throws AssertionError so that a
     * missing row fails the test instead of returning null.
     */
    private View row(String title) {
        ListView list = PDPListView.swipeListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Clicks a row button; waits for the server to hold the new status and for the "Done" toast. */
    private void clickRow(String title, int button, final String status) throws Exception {
        // Counted before the click, so the wait needs a new toast rather than an earlier one.
        final int toasts = ShadowToast.shownToastCount();
        // The id is taken before the click so the wait follows the same server record by id.
        final String id = pdp(title).getString("id");
        row(title).findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Passes only when both hold: the server stores the new status, and a toast has
                // appeared since the click.
                return status.equals(pdpById(id).getString("pdp_status")) && ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    private JSONObject pdp(String title) throws Exception {
        // Scans this user's server PDPs in order and returns the first match by title. Duplicate
        // titles resolve to the earliest.
        for (int i = 0; i < server.pdps(email).length(); i++) {
            if (server.pdps(email).getJSONObject(i).getString("title").equals(title))
                return server.pdps(email).getJSONObject(i);
        }
        throw new AssertionError("no PDP " + title + " on the server");
    }

    private JSONObject pdpById(String id) throws Exception {
        for (int i = 0; i < server.pdps(email).length(); i++) {
            if (server.pdps(email).getJSONObject(i).getString("id").equals(id))
                return server.pdps(email).getJSONObject(i);
        }
        throw new AssertionError("no PDP " + id);
    }

    /**
     * Reads whichever fragment now fills content_pane; form() and the screen checks depend on it.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_pane);
    }

    private View form(int id) {
        return current().getView().findViewById(id);
    }

    /**
     * Returns the resource id the drawable was inflated from, so tests can compare it with
     * R.drawable constants.
     */
    private int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first search for the first view of the given type. A null text matches any such view;
     * otherwise the root is cast to TextView, so the type must be a TextView or a subclass.
     */
    private <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the date popup of a form button and picks the date with its Done button. */
    private void pickDate(int button, int year, int month, int day) {
        form(button).performClick();
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // DatePicker months are zero-based. For example, (2024, 3, 1) is 1 April 2024, which the
        // server later stores as "2024-04-01T00:00:00".
        find(popup, DatePicker.class, null).updateDate(year, month, day);
        find(popup, Button.class, "Done").performClick();
    }

    /** Ticks curriculum items (positions in curriculum 2's list) in the multiple-select dialog. */
    private void tickItems(int... positions) {
        form(R.id.btnSelectCurriculum).performClick();
        // Idles so the multiple-choice dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each clickOnItem toggles a tick, so a position clicked twice ends unticked.
        for (int position : positions) shadowOf(dialog).clickOnItem(position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void newForm(String title) {
        // addPDP is looked up from the window's root view, starting from the list.
        PDPListView.swipeListView.getRootView().findViewById(R.id.addPDP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form(R.id.editTextViewTitle)).setText(title);
        // Sets only the start date, 1 April 2024; the end date stays unset until a test picks it.
        pickDate(R.id.btnCalFrom, 2024, 3, 1);
    }

    /** Saves the form and waits for the list it returns to (PDPs with status 30 are not listed). */
    private void save() throws Exception {
        form(R.id.save).performClick();
        waitForList();
    }

    private void waitForList() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Counts server PDPs whose status is not "30"; the list must show exactly that
                // many rows.
                int listed = 0;
                for (int i = 0; i < server.pdps(email).length(); i++) {
                    if (!"30".equals(server.pdps(email).getJSONObject(i).getString("pdp_status"))) listed++;
                }
                return current() instanceof PDPListView && PDPListView.swipeListView.getAdapter() != null
                        && rows(R.id.title).size() == listed;
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // --- job 15 ---

    @Test
    public void pdpListShowsEndDatesOpensFormsAndShares() throws Exception {
        openList("Learn dermoscopy", "Audit my referrals");
        assertEquals("PDP", activity.getActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Learn dermoscopy", "Audit my referrals"), rows(R.id.title));
        // Both rows show the end date "31/Mar/2024" formatted as "31 Mar, 2024".
        assertEquals(Arrays.asList("End date : 31 Mar, 2024", "End date : 31 Mar, 2024"), rows(R.id.date));

        row("Audit my referrals").findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareViewPopup);
        assertEquals("Sharing : Audit my referrals", ((TextView) share.findViewById(R.id.dateText)).getText().toString());
        // The share popup keeps its dates in private fields in yyyy/MM/dd form, read here by
        // reflection.
        assertEquals("2024/03/01", field(share, "fromDate"));
        assertEquals("2024/03/31", field(share, "toDate"));
        share.dismiss();

        // Tapping a row's front view opens the edit form, filled from that PDP.
        row("Learn dermoscopy").findViewById(R.id.front).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof AddPDPViewFragment);
        assertEquals("EDIT PDP", activity.getActionBar().getTitle().toString());
        assertEquals("Learn dermoscopy", ((EditText) form(R.id.editTextViewTitle)).getText().toString());
        assertEquals("Learn dermoscopy remarks", ((EditText) form(R.id.editTextNote)).getText().toString());
        // The form's date buttons show the dates as "dd MMM yyyy".
        assertEquals("01 Mar 2024", ((Button) form(R.id.btnCalFrom)).getText().toString());
        assertEquals("31 Mar 2024", ((Button) form(R.id.btnCalTo)).getText().toString());

        activity.onBackPressed();
        // Back rebuilds the list, so the test waits for both rows again before using it.
        waitForRows(2);
        PDPListView.swipeListView.getRootView().findViewById(R.id.addPDP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NEW PDP", activity.getActionBar().getTitle().toString());
        // A new form keeps editContainer INVISIBLE, while the edit form is the one reached from a
        // row.
        assertEquals(View.INVISIBLE, form(R.id.editContainer).getVisibility());
    }

    @Test
    public void aRecycledRowOfAPdpWithoutEndDateShowsNoDate() throws Exception {
        assertEquals("sucess", dm.createPDP("Dated plan", "2", "10", "01/Mar/2024", "31/Mar/2024", "", "", "201", activity));
        // An empty end date is sent for this plan; the next assertion expects empty date text for
        // it.
        assertEquals("sucess", dm.createPDP("Open plan", "2", "10", "01/Mar/2024", "", "", "", "201", activity));
        dm.deleteDB(activity);
        dm.downloadCurriculums(activity);
        activity.onItemSelected(2);
        waitForRows(2);
        assertEquals(Arrays.asList("End date : 31 Mar, 2024", ""), rows(R.id.date));
        // Deleting the first row binds its view to the open-ended plan.
        clickRow("Dated plan", R.id.delet, "30");
        // After the delete (status 30) only the open plan is listed, and its date text stays
        // empty.
        assertEquals(Arrays.asList("Open plan"), rows(R.id.title));
        assertEquals(Arrays.asList(""), rows(R.id.date));
    }

    // --- job 16 ---

    @Test
    public void anEditFormRecreatedByTheSystemStillEditsItsPdp() throws Exception {
        // The controller is kept so that recreate() can be called later.
        ActivityController<MainSlidingActivity> controller = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        activity = controller.get();
        openList("Learn dermoscopy");
        row("Learn dermoscopy").findViewById(R.id.front).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change does; the
        // restored form must still point at the same PDP.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The app opens home over the restored form; back shows the form again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Learn dermoscopy", ((EditText) form(R.id.editTextViewTitle)).getText().toString());
        ((EditText) form(R.id.editTextViewTitle)).setText("Learn more dermoscopy");
        save();
        // Exactly one PDP remains, so the save updated the restored PDP rather than creating a new
        // one.
        assertEquals(1, server.pdps(email).length());
        assertEquals("Learn more dermoscopy", server.pdps(email).getJSONObject(0).getString("title"));
    }

    @Test
    public void newPdpIsSavedToTheServerAndListedAndEditReachesIt() throws Exception {
        openList();
        newForm("Improve prescribing");
        form(R.id.save).performClick();
        // With no end date, save sets the error "To Date" on the end-date button and sends nothing
        // to the server.
        assertEquals("To Date", ((Button) form(R.id.btnCalTo)).getError().toString());
        assertEquals(0, server.pdps(email).length());

        // Zero-based month 5 gives 30 June 2024, stored as "2024-06-30T00:00:00".
        pickDate(R.id.btnCalTo, 2024, 5, 30);
        // Ticks positions 0 and 2, which arrive as item ids "201,203".
        tickItems(0, 2);
        ((EditText) form(R.id.editTextNote)).setText("Read the formulary");
        save();
        assertEquals("PDP saved successfully.", ShadowToast.getTextOfLatestToast());
        JSONObject saved = pdp("Improve prescribing");
        assertEquals("201,203", saved.getString("curriculumItemIds"));
        assertEquals("2024-04-01T00:00:00", saved.getString("start_date"));
        assertEquals("2024-06-30T00:00:00", saved.getString("end_date"));
        assertEquals("Read the formulary", saved.getString("remarks"));
        // A newly created PDP has status "10".
        assertEquals("10", saved.getString("pdp_status"));
        assertEquals(Arrays.asList("End date : 30 Jun, 2024"), rows(R.id.date));

        row("Improve prescribing").findViewById(R.id.front).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form(R.id.editTextViewTitle)).setText("Improve safe prescribing");
        save();
        // Looked up by the saved id, so the edit must change the title of the same record.
        assertEquals("Improve safe prescribing", pdpById(saved.getString("id")).getString("title"));
        assertEquals(Arrays.asList("Improve safe prescribing"), rows(R.id.title));

        row("Improve safe prescribing").findViewById(R.id.front).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form(R.id.goodPdp).performClick();
        Dialog advice = ShadowDialog.getLatestDialog();
        // goodPdp opens a GoodPDPPopup showing the good_pdp_advice text; btnClose dismisses it.
        assertTrue(advice instanceof GoodPDPPopup && advice.isShowing());
        assertTrue(find(advice.getWindow().getDecorView(), TextView.class,
                activity.getString(R.string.good_pdp_advice)) != null);
        advice.findViewById(R.id.btnClose).performClick();
        assertFalse(advice.isShowing());

        // view_cpds leaves the form for MyCPDFragment, titled "MY CPD".
        form(R.id.view_cpds).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof MyCPDFragment);
        assertEquals("MY CPD", activity.getActionBar().getTitle().toString());
    }

    // --- status rules: row play/pause 10 <-> 20, done 25, delete 30; edit form complete 25 <-> 10 ---

    @Test
    public void statusRulesOfRowsAndCompleteButton() throws Exception {
        openList("Learn dermoscopy", "Audit my referrals");
        // Status 10 shows the pause icon; after a click the status is 20 and the play icon shows.
        assertEquals(R.drawable.pdp_pause, icon(row("Learn dermoscopy"), R.id.playOrPause));

        clickRow("Learn dermoscopy", R.id.playOrPause, "20");
        assertEquals(R.drawable.pdp_play, icon(row("Learn dermoscopy"), R.id.playOrPause));
        clickRow("Learn dermoscopy", R.id.playOrPause, "10");
        assertEquals(R.drawable.pdp_pause, icon(row("Learn dermoscopy"), R.id.playOrPause));

        // Marking done sets 25 and hides play/pause and done on that row only; the other row keeps
        // its done button.
        clickRow("Learn dermoscopy", R.id.done, "25");
        assertEquals(View.INVISIBLE, row("Learn dermoscopy").findViewById(R.id.playOrPause).getVisibility());
        assertEquals(View.INVISIBLE, row("Learn dermoscopy").findViewById(R.id.done).getVisibility());
        assertEquals(View.VISIBLE, row("Audit my referrals").findViewById(R.id.done).getVisibility());

        clickRow("Audit my referrals", R.id.delet, "30");
        // Delete sets 30, and the deleted PDP drops out of the list.
        assertEquals(Arrays.asList("Learn dermoscopy"), rows(R.id.title));

        // Edit form: complete flips a done PDP back to 10 and again to 25; the save sends the last.
        row("Learn dermoscopy").findViewById(R.id.front).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View complete = form(R.id.complete);
        // On a PDP with status 25 the complete button shows "completed". One click switches it to
        // mark_as_done, and the save then sends 10.
        assertEquals(R.drawable.completed, shadowOf(complete.getBackground()).getCreatedFromResId());
        complete.performClick();
        assertEquals(R.drawable.mark_as_done, shadowOf(complete.getBackground()).getCreatedFromResId());
        save();
        assertEquals("10", pdp("Learn dermoscopy").getString("pdp_status"));
        assertEquals(View.VISIBLE, row("Learn dermoscopy").findViewById(R.id.done).getVisibility());

        row("Learn dermoscopy").findViewById(R.id.front).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second round flips the status back: one click on complete and a save send 25 again.
        form(R.id.complete).performClick();
        save();
        assertEquals("25", pdp("Learn dermoscopy").getString("pdp_status"));
    }

    // --- createPDP: ticked positions of curriculum 2's list become item ids, in tick order ---

    @Test
    public void tickedPositionsAreSentAsCurriculumItemIds() throws Exception {
        openList();
        newForm("First plan");
        pickDate(R.id.btnCalTo, 2024, 5, 30);
        // Positions 5 and 3 become 206 and 204 in tick order. Position 1, ticked twice, is left
        // out.
        tickItems(5, 1, 3, 1); // 3 ticked, 1 ticked and unticked again
        save();
        assertEquals("206,204", pdp("First plan").getString("curriculumItemIds"));

        // Back on a filled form asks whether to save: NO leaves it unsaved.
        newForm("Unsaved plan");
        pickDate(R.id.btnCalTo, 2024, 5, 30);
        // Answering NO to the save question returns to the list with nothing sent, so the server
        // still holds one PDP.
        TestSupport.answerBack(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof PDPListView);
        assertEquals(1, server.pdps(email).length());

        // YES saves it; a new form starts with nothing ticked, whatever the last one held.
        newForm("Second plan");
        pickDate(R.id.btnCalTo, 2024, 5, 30);
        TestSupport.answerBack(activity, DialogInterface.BUTTON_POSITIVE);
        waitForList();
        // The saved plan has empty item ids because nothing was ticked on this form.
        assertEquals("", pdp("Second plan").getString("curriculumItemIds"));
    }
}
