/*
 * Drives the New CPD and Edit CPD forms inside MainSlidingActivity under Robolectric, with
 * DataManager talking to a BackendServer started for each test. setUp clears the static selections
 * the forms share, signs in, saves curriculum 2, creates one PDP and downloads the lists the forms
 * pick from, all before the activity is built, so each test opens forms whose pickers have data.
 * Tests fill fields through the real dialogs using small helpers (click, pick, press, setTime,
 * takePhoto), then save and read back what the server stored through lastCpd. Every UI step is
 * followed by draining the main looper, and save polls because the form only leaves once its save
 * callback has run.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.ui.activities.EditCPDView;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.MyCPDFragment;
import com.ralvibex.digitalis.ui.activities.NewCPDView;
import com.ralvibex.digitalis.ui.activities.SettingsView;
import com.ralvibex.digitalis.ui.dialogs.AttachmentDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.CPDTypeDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.MultipleSelectDialog;
import com.ralvibex.digitalis.ui.dialogs.SingleSelectDialog;
import com.ralvibex.digitalis.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import backend.BackendServer;
import kankan.wheel.widget.WheelView;

/**
 * New CPD and Edit CPD (jobs 13, 14), signed in against the backend stand-in with curriculum 2
 * saved in settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CPDFormTest {

    private ActivityController<MainSlidingActivity> controller;
    private MainSlidingActivity activity;
    /**
     * Kept so tests can read what the forms posted, through cpds and requests.
     */
    private BackendServer server;
    private DataManager dm;
    /**
     * The signed-in account; the server's CPD and PDP lists are looked up by it.
     */
    private String email;
    /**
     * Id the server assigned to the PDP made in setUp; a form that picks that PDP must post this
     * value as pdp_id.
     */
    private String pdpId;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The forms' shared selections start empty, as in a new process.
        SingleSelectDialog.selectedPDP = null;
        CPDTypeDialogPopup.selectItem = null;
        NewCPDView.fileUris.clear();
        // Started before sign-in, because signIn, the settings update and PDP creation below all
        // go to it.
        server = TestSupport.startBackend();
        // A plain Activity serves as the Context for sign-in and downloads, so MainSlidingActivity
        // is built only once the data it shows is in place.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        email = TestSupport.signIn(start);
        dm = DataManager.getInstance(start);
        // Curriculum "2" is saved before updateUserSettings is called;
        // newCpdWithoutSavedCurriculumAsksForSettings later replaces it with "0" to reach the
        // form's refusal.
        CommonUtils.saveInSharedPreference("Curriculum", "2", start);
        dm.updateUserSettings(start);
        // This PDP's title, "Improve prescribing", is what the PDP button shows after pick(0) and
        // what Edit CPD shows for the stored pdp id.
        dm.createPDP("Improve prescribing", "2", "1", "01/Mar/2024", "01/Mar/2025", "", null, "203", start);
        // Downloads run after the PDP is created, so the PDP list the forms offer includes it.
        splashDownloads(start);
        // Reads back the id the server gave the PDP instead of assuming one.
        pdpId = server.pdps(email).getJSONObject(0).getString("id");
        controller = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Fetches the three lists the forms pick from: CPD types, PDPs and curricula. Also reused
     * after deleteDB to refill an emptied database.
     */
    private void splashDownloads(Activity a) throws Exception {
        dm.downloadCPDTypes(a);
        dm.downloadPDPs(a);
        dm.downloadCurriculums(a);
    }

    /**
     * Runs every task queued on the main looper; Robolectric does not run them on its own, so each
     * UI action in these tests is followed by this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently filling content_pane; tests check its class to tell which screen is
     * showing.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_pane);
    }

    private void click(View form, int id) {
        form.findViewById(id).performClick();
        idle();
    }

    private String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Casts the latest dialog, so it may only be called while an AlertDialog is the newest one
     * shown.
     */
    private AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the list row at index through the adapter's own row view, as a tap would. In a
     * multiple-choice list two calls, such as 0 then 2, check two rows.
     */
    private void pick(int index) {
        ListView list = alert().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private void press(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    /**
     * Depth-first search for the first DatePicker under root. The loop condition stops at once for
     * views that are not groups, and null comes back when nothing matches.
     */
    private DatePicker find(View root) {
        if (root instanceof DatePicker) return (DatePicker) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            DatePicker found = find(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens a form through the action bar's add item and returns the root view of whatever
     * fragment then fills the content pane.
     */
    private View openNewCpd() {
        shadowOf(activity).clickMenuItem(R.id.add);
        idle();
        return current().getView();
    }

    /**
     * Opens the time picker from the form's time button, sets it and confirms with the positive
     * button; for 1, 30 the button then reads "1Hr  30Min".
     */
    private void setTime(View form, int hours, int minutes) {
        click(form, R.id.btn_time_spent);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers the camera the app started: writes a JPEG where it asked and returns RESULT_OK. */
    private void takePhoto() throws Exception {
        // The app chooses the output file itself and passes it in the camera intent as
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 8×8 RGB image written as JPEG puts a readable file at the path the app expects.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // The result carries null data, so the app has to find the photo through the EXTRA_OUTPUT
        // path it chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Counts the children of the evidence strip; each attached image adds one.
     */
    private int thumbnails(View form) {
        return ((ViewGroup) form.findViewById(R.id.horizontal_listview)).getChildCount();
    }

    /** Saves and waits until the form's save callback has taken the user back. */
    private void save(View form) throws InterruptedException {
        // The screen's class is taken before the click, because the loop waits until the current
        // fragment is no longer of that class.
        Class<?> screen = current().getClass();
        click(form, R.id.save);
        // Polls up to 300 times, 50 ms apart, which is about 15 seconds. It does not fail on
        // timeout, so a save that never leaves is caught by the assertions after it.
        for (int i = 0; i < 300 && screen.isInstance(current()); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private JSONObject lastCpd() throws Exception {
        // Relies on the newest CPD being last in the server's list for this account.
        JSONArray cpds = server.cpds(email);
        return cpds.getJSONObject(cpds.length() - 1);
    }

    private View myCpdRow() throws InterruptedException {
        // Position 0 of the home grid opens MY CPD.
        activity.onGridItemSelected(0);
        // MY CPD fills its list after loading, so this polls up to 300 times, 50 ms apart, and
        // returns the first row once one is shown.
        for (int i = 0; i < 300; i++) {
            idle();
            ListView list = MyCPDFragment.swipeListView;
            if (list != null && list.getChildCount() > 0) return list.getChildAt(0);
            Thread.sleep(50);
        }
        throw new AssertionError("MY CPD lists nothing");
    }

    @Test
    public void newCpdIsPostedWithItsImageAndListedWithItsPoints() throws Exception {
        View form = openNewCpd();
        ((EditText) form.findViewById(R.id.ed_title)).setText("Prescribing course");
        click(form, R.id.btnCal);
        Dialog date = ShadowDialog.getLatestDialog();
        ArrayList<View> views = new ArrayList<View>();
        date.getWindow().getDecorView().findViewsWithText(views, "Done", View.FIND_VIEWS_WITH_TEXT);
        DatePicker picker = find(date.getWindow().getDecorView());
        // DatePicker months are zero-based, so 2 is March: the button shows "05 Mar 2024" and the
        // server gets 2024-03-05T00:00:00.
        picker.updateDate(2024, 2, 5);
        // The dialog's own "Done" view, found by its text, confirms the date only after it has
        // been set.
        views.get(0).performClick();
        click(form, R.id.btnCPDType);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.types)).setCurrentItem(2);
        // Wheel item 2 ends up as "E-learning" on the button and as cpd_type "3" on the server,
        // one above its index.
        ShadowDialog.getLatestDialog().dismiss();
        click(form, R.id.btnPDP);
        pick(0);
        press(DialogInterface.BUTTON_POSITIVE);
        click(form, R.id.btnCurriculum);
        // Rows 0 and 2 of the curriculum list give "2 selected" on the button and the items "201"
        // and "203" on the server.
        pick(0);
        pick(2);
        press(DialogInterface.BUTTON_POSITIVE);
        setTime(form, 1, 30);
        click(form, R.id.addEvicence);
        // takePhoto is a static view on AttachmentDialogPopup that can be reached once addEvicence
        // has shown the popup.
        AttachmentDialogPopup.takePhoto.performClick();
        takePhoto();

        // These are the button texts before saving; the time text has two spaces between "1Hr" and
        // "30Min".
        assertEquals(Arrays.asList("05 Mar 2024", "E-learning", "Improve prescribing", "2 selected", "1Hr  30Min"),
                Arrays.asList(text(form, R.id.btnCal), text(form, R.id.btnCPDType), text(form, R.id.btnPDP),
                        text(form, R.id.btnCurriculum), text(form, R.id.btn_time_spent)));
        assertEquals(1, thumbnails(form));
        save(form);

        JSONObject cpd = lastCpd();
        assertEquals("Prescribing course", cpd.getString("title"));
        assertEquals("2024-03-05T00:00:00", cpd.getString("cpd_date"));
        assertEquals("3", cpd.getString("cpd_type"));
        assertEquals(pdpId, cpd.getString("pdp_id"));
        // Rows 0 and 2 map to 201 and 203, as rows 0 and 5 map to 201 and 206 in the edit test, so
        // row n stands for 201 + n in this data.
        assertEquals("[\"201\",\"203\"]", cpd.getJSONArray("cpd_curriculumitem").toString());
        assertEquals("1/30", cpd.getString("timeSpentHours") + "/" + cpd.getString("timeSpentMinuits"));
        // Points are hours plus minutes over 60: 1 + 30 / 60 = 1.5.
        assertEquals(1.5, cpd.getDouble("cpd_points"), 0.001);
        assertEquals(1, cpd.getJSONArray("media").length());
        // The image is sent in a separate multipart request that carries the new CPD's id, so it
        // can only follow the CPD's creation.
        assertTrue(server.requests().contains("POST https://backend.example/api/Cpd/AddCPDImageEvidenceMultiPart?cpdId="
                + cpd.getString("id")));

        // The MY CPD row shows the same title and points the server stored.
        View row = myCpdRow();
        assertEquals("Prescribing course", text(row, R.id.cpd_title));
        assertEquals("1.5", text(row, R.id.cpd_points));
    }

    @Test
    public void actionBarCameraOpensAFreshNewCpdWithThePhoto() throws Exception {
        // A form left without saving: its PDP and photo must not follow into the next one.
        View left = openNewCpd();
        click(left, R.id.btnPDP);
        pick(0);
        press(DialogInterface.BUTTON_POSITIVE);
        click(left, R.id.addEvicence);
        AttachmentDialogPopup.takePhoto.performClick();
        takePhoto();
        // Back on the unsaved form raises a dialog, and its negative button leaves without saving;
        // the server holding no CPD confirms this.
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, server.cpds(email).length());

        // The action bar camera starts the camera first; the New CPD form with the photo only
        // appears after the result comes in.
        shadowOf(activity).clickMenuItem(R.id.camera);
        takePhoto();
        assertTrue(current() instanceof NewCPDView);
        View form = current().getView();
        assertEquals(1, thumbnails(form));
        // The PDP picked on the abandoned form does not carry over: the button is empty and no
        // pdp_id reaches the server.
        assertEquals("", text(form, R.id.btnPDP));
        save(form);

        JSONObject cpd = lastCpd();
        assertEquals(1, cpd.getJSONArray("media").length());
        // optString gives "null" both when the key is absent and when it holds JSON null, so
        // either form passes.
        assertEquals("null", cpd.optString("pdp_id", "null"));
        // With no type picked, the form posts cpd_type "1".
        assertEquals("1", cpd.getString("cpd_type"));
    }

    @Test
    public void actionBarCameraPhotoComesBackWhenTheAppIsRecreatedMeanwhile() throws Exception {
        // A second activity built inside this test, separate from the one setUp made.
        org.robolectric.android.controller.ActivityController<MainSlidingActivity> app =
                Robolectric.buildActivity(MainSlidingActivity.class).setup();
        shadowOf(app.get()).clickMenuItem(R.id.camera);
        // Its request code is kept so the result can be handed to the recreated activity.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(app.get()).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // The system recreates the app while the camera is open; the result goes to the new one.
        activity = app.recreate().get();
        // The result goes straight to the new instance, so the photo can only appear if the
        // pending camera request survived recreation.
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();
        assertTrue(current() instanceof NewCPDView);
        assertEquals(1, thumbnails(current().getView()));
    }

    @Test
    public void newCpdTimeSpentAndPointsRules() throws Exception {
        // Impact on doubles the time in hours (1h 30m is 1.5); an empty title and date become now.
        View form = openNewCpd();
        // Turning impact on is what makes the reason field below take part in the post.
        click(form, R.id.toggleButton);
        ((EditText) form.findViewById(R.id.ed_impact_reason)).setText("Changed my practice");
        setTime(form, 1, 30);
        save(form);
        JSONObject cpd = lastCpd();
        assertEquals(3.0, cpd.getDouble("cpd_points"), 0.001);
        assertEquals("true/Changed my practice", cpd.getString("impact") + "/" + cpd.getString("impact_reason"));
        // The empty title is replaced by the current time as dd/MMM/yyyy HH:mm:ss, checked by
        // shape because the seconds keep moving.
        assertTrue(cpd.getString("title").matches("\\d\\d/\\w{3}/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // Only the day part of cpd_date is compared, against today in the same yyyy-MM-dd pattern.
        assertEquals(CommonUtils.dateToString(new Date(), "yyyy-MM-dd"), cpd.getString("cpd_date").substring(0, 10));

        // No time spent: zero hours, zero points, with impact too.
        form = openNewCpd();
        ((EditText) form.findViewById(R.id.ed_title)).setText("Journal club");
        click(form, R.id.toggleButton);
        save(form);
        cpd = lastCpd();
        assertEquals("Journal club/true", cpd.getString("title") + "/" + cpd.getString("impact"));
        // Hours and minutes both post as "0" with no time set, so doubling for impact still gives
        // 0 points.
        assertEquals("0/0", cpd.getString("timeSpentHours") + "/" + cpd.getString("timeSpentMinuits"));
        assertEquals(0, cpd.getDouble("cpd_points"), 0.001);
    }

    @Test
    public void newCpdWithoutSavedCurriculumAsksForSettings() throws InterruptedException {
        // Curriculum "0" counts as not saved, so opening a form shows the alert instead of the
        // form.
        CommonUtils.saveInSharedPreference("Curriculum", "0", activity);
        openNewCpd();
        assertEquals("Please save Curriculum from settings before create CPD",
                shadowOf(alert()).getMessage().toString());
        // The neutral button leads to SettingsView.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(current() instanceof SettingsView);
        // Settings downloads the curricula before it enables its screen.
        for (int i = 0; i < 300 && !current().getView().findViewById(R.id.save).isEnabled(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Creates a CPD straight through DataManager with type 5, the setUp PDP, curriculum items 201
     * and 206 and 1h 30m for 1.5 points. createUserCPD must return "sucess" for the fixture to
     * count as created.
     */
    private void createCpd() throws Exception {
        UserCPD cpd = new UserCPD();
        cpd.setStrTitle("Audit of asthma reviews");
        cpd.setStrSummary("Re-audit");
        cpd.setStrReflection("");
        cpd.setStrDate("05 Mar 2024");
        cpd.setStrCPDTypeId("5");
        cpd.setStrPDPId(pdpId);
        cpd.setStrKeyWords("");
        cpd.setStrURL("");
        cpd.setStrEvidenceText("");
        cpd.setArrCurriculumPoints(new ArrayList<String>(Arrays.asList("201", "206")));
        cpd.setStrStatus("1");
        cpd.setStrCPDPoints("1.5");
        cpd.setStrTimeHours("1");
        cpd.setStrTimeMinutes("30");
        cpd.setIsRemindMe("false");
        assertEquals("sucess", dm.createUserCPD(cpd, activity, new ArrayList<Uri>()));
    }

    @Test
    public void editCpdShowsTheStoredValuesAndSavesChanges() throws Exception {
        createCpd();
        // As after a log out and in again: MY CPD downloads the CPD into an emptied database.
        dm.deleteDB(activity);
        splashDownloads(activity);
        // Tapping a row's front view opens EDIT CPD for that entry.
        myCpdRow().findViewById(R.id.front).performClick();
        idle();
        assertTrue(current() instanceof EditCPDView);
        View form = current().getView();
        // Type 5 shows as "Audit", and the curriculum button shows a fixed text rather than a
        // count.
        assertEquals(Arrays.asList("Audit of asthma reviews", "Re-audit", "05 Mar 2024", "Audit", "Improve prescribing",
                        "Curriculum points selected", "1Hr  30Min"),
                Arrays.asList(text(form, R.id.ed_title), text(form, R.id.ed_summery), text(form, R.id.btnCal),
                        text(form, R.id.btnCPDType), text(form, R.id.btnPDP), text(form, R.id.btnCurriculum),
                        text(form, R.id.btn_time_spent)));
        // The curriculum dialog checks the stored items 201 and 206 at their list positions.
        assertEquals(Arrays.asList("0", "5"), MultipleSelectDialog.mSelectedItems);

        ((EditText) form.findViewById(R.id.ed_title)).setText("Re-audit of asthma reviews");
        // 2h 15m is 2.25 hours; turning impact on below doubles it to 4.5.
        setTime(form, 2, 15);
        click(form, R.id.toggleButton);
        save(form);

        JSONObject cpd = lastCpd();
        assertEquals("Re-audit of asthma reviews", cpd.getString("title"));
        assertEquals("2/15", cpd.getString("timeSpentHours") + "/" + cpd.getString("timeSpentMinuits"));
        assertEquals(4.5, cpd.getDouble("cpd_points"), 0.001);
        // Fields not touched on the form go back unchanged, including the date parsed from "05 Mar
        // 2024".
        assertEquals(Arrays.asList("5", pdpId, "2024-03-05T00:00:00", "[\"201\",\"206\"]"),
                Arrays.asList(cpd.getString("cpd_type"), cpd.getString("pdp_id"), cpd.getString("cpd_date"),
                        cpd.getJSONArray("cpd_curriculumitem").toString()));
        // A successful edit returns to MY CPD.
        assertTrue(current() instanceof MyCPDFragment);
    }

    private View openEditCpd() throws InterruptedException {
        myCpdRow().findViewById(R.id.front).performClick();
        idle();
        return current().getView();
    }

    @Test
    public void editCpdKeepsTheStoredImpactUntilTurnedOff() throws Exception {
        createCpd();
        View form = openEditCpd();
        // Impact on doubles the stored 1.5 to 3.0.
        click(form, R.id.toggleButton);
        save(form);
        assertEquals(3.0, lastCpd().getDouble("cpd_points"), 0.001);

        form = openEditCpd();
        // The reopened form restores the stored impact: the toggle is checked and the reason box
        // is visible.
        assertTrue(((ToggleButton) form.findViewById(R.id.toggleButton)).isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.relImpactReason).getVisibility());
        ((EditText) form.findViewById(R.id.ed_title)).setText("Re-audit of asthma reviews");
        // Saving with impact left alone keeps it true and the points at 3.0.
        save(form);
        JSONObject cpd = lastCpd();
        assertEquals("Re-audit of asthma reviews/true", cpd.getString("title") + "/" + cpd.getString("impact"));
        assertEquals(3.0, cpd.getDouble("cpd_points"), 0.001);

        form = openEditCpd();
        // Turning impact off brings the points back to the plain 1.5.
        click(form, R.id.toggleButton);
        save(form);
        cpd = lastCpd();
        assertEquals("false", cpd.getString("impact"));
        assertEquals(1.5, cpd.getDouble("cpd_points"), 0.001);
    }

    @Test
    public void editCpdUploadsOnlyTheEvidenceAddedOnTheForm() throws Exception {
        View form = openNewCpd();
        ((EditText) form.findViewById(R.id.ed_title)).setText("Prescribing course");
        click(form, R.id.addEvicence);
        AttachmentDialogPopup.takePhoto.performClick();
        takePhoto();
        save(form);

        // Edit adds a second photo to a CPD that already has one.
        form = openEditCpd();
        click(form, R.id.addEvicence);
        AttachmentDialogPopup.takePhoto.performClick();
        takePhoto();
        save(form);
        form = openEditCpd();
        // The form shows both images, the one from New CPD and the one added on edit.
        assertEquals(2, thumbnails(form));
        // Saving again with no new evidence must not upload the shown images again, so media stays
        // at 2.
        save(form);
        assertEquals(2, lastCpd().getJSONArray("media").length());
    }

    @Test
    public void editCpdBackKeySavesWithTimeInHours() throws Exception {
        createCpd();
        myCpdRow().findViewById(R.id.front).performClick();
        idle();
        View form = current().getView();
        assertEquals("Improve prescribing", text(form, R.id.btnPDP));
        setTime(form, 2, 5);
        // TestSupport.pressBack returns the dialog that asks whether to save.
        AlertDialog ask = TestSupport.pressBack(activity);
        // The save runs in the background after the main thread has had its turn, as on a device:
        // the form stays until the save is done, then goes back once.
        ArrayList<Runnable> background = new ArrayList<Runnable>();
        // AsyncTask work is collected instead of run, so the main looper can be drained before the
        // save happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current() instanceof EditCPDView);
        // Later AsyncTasks run at once, and the captured save is then run by hand.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.get(0).run();
        idle();
        assertTrue(current() instanceof MyCPDFragment);
        JSONObject cpd = lastCpd();
        assertEquals("2/5", cpd.getString("timeSpentHours") + "/" + cpd.getString("timeSpentMinuits"));
        // 2h 5m gives 2 + 5 / 60 ≈ 2.083 points, with no impact.
        assertEquals(2 + 5 / 60.0, cpd.getDouble("cpd_points"), 0.001);
        // Impact stays false and the stored PDP is kept when only the time changes.
        assertEquals("false/" + pdpId, cpd.getString("impact") + "/" + cpd.getString("pdp_id"));
    }

    @Test
    public void editCpdComesBackAfterRecreationAndSavesAnEmptyTitleFromItsTask() throws Exception {
        createCpd();
        openEditCpd();
        // Recreating the activity with EDIT CPD open must restore the form with its loaded entry.
        controller.recreate();
        activity = controller.get();
        idle();
        activity.onBackPressed(); // the recreated activity puts home over the restored form
        idle();
        assertTrue(current() instanceof EditCPDView);
        View form = current().getView();
        assertEquals("Audit of asthma reviews", text(form, R.id.ed_title));

        // The save runs on a task thread, as on a device; the empty title becomes now.
        ((EditText) form.findViewById(R.id.ed_title)).setText("");
        // Saves through AsyncTask's real thread pool, so the callback arrives from another thread
        // and save has to poll for it.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        save(form);
        // The empty title is replaced by a timestamp, checked by shape.
        assertTrue(lastCpd().getString("title").matches("\\d\\d/\\w{3}/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void failedSavesSayNotSavedAndKeepTheForm() throws Exception {
        createCpd();
        View edit = openEditCpd();
        // Binding port 0 and then closing the socket leaves a free port with nothing listening on
        // it.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Points https.proxyPort at that closed port so the saves below cannot reach the server.
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            click(edit, R.id.save);
            assertEquals("CPD not saved.", ShadowToast.getTextOfLatestToast());
            assertTrue(current() instanceof EditCPDView);
            ShadowToast.reset();
            View form = openNewCpd();
            click(form, R.id.save);
            assertEquals("CPD not saved.", ShadowToast.getTextOfLatestToast());
            assertTrue(current() instanceof NewCPDView);
        } finally {
            // Called in finally so it runs even when an assertion above fails.
            TestSupport.startBackend();
        }
        // Only the CPD from createCpd exists, so neither failed save reached the server.
        assertEquals(1, server.cpds(email).length());
    }

    @Test
    public void galleryPickWithoutAFilePathAddsNothing() throws Exception {
        View form = openNewCpd();
        click(form, R.id.addEvicence);
        // browsPhoto starts the gallery picker for a result.
        AttachmentDialogPopup.browsPhoto.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A provider that gives no file path for the picked item.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        // A content URI with no file path behind it leaves the evidence strip empty.
        assertEquals(0, thumbnails(form));
    }
}
