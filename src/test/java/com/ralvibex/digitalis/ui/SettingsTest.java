/*
 * Robolectric tests of the settings screen, opened as item 0 of MainSlidingActivity, against a
 * local backend that records requests and keeps each user's settings by email. setUp signs in,
 * downloads the curricula and notes how many requests came before the test. settingsRequests()
 * uses that count to see only later non-GET settings calls. openSettings() holds back the screen's
 * AsyncTask work until the screen is up, then runs it on new threads. It polls until Save is
 * enabled, the sign that the curricula have loaded. Tests then save through Save or through back,
 * sign in again and check what the server, the shared preferences and the reopened screen hold.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.SettingsView;
import com.ralvibex.digitalis.ui.dialogs.WeeklyRemindarPopup;
import com.ralvibex.digitalis.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import backend.BackendServer;

/** Job 17: settings screen, its popups, saving to the backend and reading back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Settings URL the app posts to; a PUT to a saved record appends its id after a slash.
     */
    private static final String SETTINGS_URL = "https://backend.example/api/UserSettings";

    private BackendServer server;
    private Activity start;
    private String email;
    private MainSlidingActivity activity;
    private int requestsBefore;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startBackend();
        start = Robolectric.buildActivity(Activity.class).setup().get();
        email = TestSupport.signIn(start);
        // The splash screen has downloaded the curricula before the app's screens open.
        DataManager.getInstance(start).downloadCurriculums(start);
        // Requests made by sign-in and the curricula download are counted here and skipped by
        // settingsRequests().
        requestsBefore = server.requests().size();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer's SETTINGS and waits until the curricula are loaded and the screen enabled. */
    private View openSettings() throws Exception {
        activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
        // On a device the screen's curricula download waits for the network, so the screen reads
        // the saved curriculum first; the local stand-in answers at once, so the download is held
        // until the screen is up (the two share one database connection, which the download closes).
        final List<Runnable> held = new ArrayList<Runnable>();
        // While this executor is set, AsyncTask work started by the screen is queued in held
        // instead of running.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        activity.onItemSelected(0);
        idle();
        // The default executor is restored before the held tasks start, so later AsyncTasks run
        // normally; the held tasks each get their own thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) new Thread(task).start();
        // The settings fragment's view is the content pane's current fragment.
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_pane).getView();
        Button save = (Button) root.findViewById(R.id.save);
        // Save stays disabled until the curricula are loaded; the loop idles so the background
        // result reaches the UI, and fails after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !save.isEnabled(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("settings never enabled");
            idle();
        }
        return root;
    }

    private static String text(View root, int id) {
        // Casts to Button, so it only works for the button ids used here, such as the curriculum
        // picker.
        return ((Button) root.findViewById(id)).getText().toString();
    }

    private static Button button(Dialog dialog, String text) {
        // findViewsWithText collects views whose text matches; the first match is taken, and none
        // found throws IndexOutOfBoundsException.
        ArrayList<View> out = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) out.get(0);
    }

    private List<String> settingsRequests() {
        List<String> out = new ArrayList<String>();
        List<String> all = server.requests();
        // Keeps requests made after setUp that touch /api/UserSettings and do not start with GET,
        // so only saves are counted.
        for (String r : all.subList(requestsBefore, all.size())) if (r.contains("/api/UserSettings") && !r.startsWith("GET")) out.add(r);
        return out;
    }

    @Test
    public void settingsAreSavedToTheServerAndReadBackOnTheNextSignIn() throws Exception {
        View root = openSettings();
        // A new user's settings show General Practice as the curriculum.
        assertEquals("General Practice", text(root, R.id.curriculumList));

        root.findViewById(R.id.curriculumList).performClick();
        idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = list.getListView().getAdapter();
        // Three curricula come from the backend. Item 2, Nursing Practice, is saved below as
        // curriculumId 3.
        assertEquals(3, items.getCount());
        assertEquals("Foundation Programme", items.getItem(0));
        shadowOf(list).clickOnItem(2);
        assertEquals("Nursing Practice", text(root, R.id.curriculumList));

        // toggleButton2 is the impact factor switch and toggleButton1 the reminder, as the saved
        // JSON shows.
        root.findViewById(R.id.toggleButton2).performClick();
        root.findViewById(R.id.save).performClick();
        idle();

        JSONObject saved = server.settings(email);
        assertEquals(3, saved.getInt("curriculumId"));
        assertTrue(saved.getBoolean("impactFactor"));
        assertFalse(saved.getBoolean("reminder"));
        // After a save the content pane no longer holds the settings screen.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof SettingsView);

        // A new sign-in reads the settings back, as LoginActivity does, and the screen shows them.
        DataManager dm = DataManager.getInstance(start);
        // userLogin reports success as "sucess", and getUserSetting then reads the saved settings
        // back before the screen reopens.
        assertEquals("sucess", dm.userLogin(email, "secret1", start));
        dm.getUserSetting(start);
        root = openSettings();
        assertEquals("Nursing Practice", text(root, R.id.curriculumList));
        assertTrue(((ToggleButton) root.findViewById(R.id.toggleButton2)).isChecked());
        assertFalse(((ToggleButton) root.findViewById(R.id.toggleButton1)).isChecked());
    }

    @Test
    public void firstSaveIsPostedAndLaterSavesArePutToTheSavedSettings() throws Exception {
        openSettings().findViewById(R.id.save).performClick();
        // A user without saved settings gets exactly one POST with no id.
        assertEquals(1, settingsRequests().size());
        assertEquals("POST " + SETTINGS_URL, settingsRequests().get(0));

        DataManager dm = DataManager.getInstance(start);
        dm.userLogin(email, "secret1", start);
        dm.getUserSetting(start);
        int id = server.settings(email).getInt("id");
        // After reading settings back, the server's record id is kept in the settings_id
        // preference.
        assertEquals(String.valueOf(id), CommonUtils.getFromSharedPreference("settings_id", "0", start));

        View root = openSettings();
        root.findViewById(R.id.toggleButton2).performClick();
        root.findViewById(R.id.save).performClick();
        // With an id known, the next save is a PUT to the URL ending in that id.
        assertEquals("PUT " + SETTINGS_URL + "/" + id, settingsRequests().get(1));
        assertTrue(server.settings(email).getBoolean("impactFactor"));
    }

    @Test
    public void weeklyReminderPopupKeepsItsDatesAndPoints() throws Exception {
        View root = openSettings();
        ToggleButton reminder = (ToggleButton) root.findViewById(R.id.toggleButton1);
        reminder.performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof WeeklyRemindarPopup);
        // A new user's settings carry no period, so the popup opens on today.
        assertEquals(CommonUtils.dateToString(new Date(), "dd MMM yyyy"), ((Button) popup.findViewById(R.id.btnFromDate)).getText().toString());
        ((EditText) popup.findViewById(R.id.ed_required_points)).setText("40");
        popup.findViewById(R.id.btnFromDate).performClick();
        idle();
        Dialog date = ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 0 is January and the button reads "15 Jan 2025".
        findPicker(date).updateDate(2025, 0, 15);
        button(date, "Done").performClick();
        assertEquals("15 Jan 2025", ((Button) popup.findViewById(R.id.btnFromDate)).getText().toString());
        popup.findViewById(R.id.btnDone).performClick();
        idle();
        assertFalse(popup.isShowing());

        // Turned off and on again, the popup shows what was kept; saving sends the reminder.
        reminder.performClick();
        reminder.performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != popup && again.isShowing());
        assertEquals("15 Jan 2025", ((Button) again.findViewById(R.id.btnFromDate)).getText().toString());
        assertEquals("40", ((EditText) again.findViewById(R.id.ed_required_points)).getText().toString());
        again.findViewById(R.id.btnDone).performClick();
        root.findViewById(R.id.save).performClick();
        // Saving sends the reminder flag, start date and target points as the popup left them.
        JSONObject saved = server.settings(email);
        assertTrue(saved.getBoolean("reminder"));
        assertEquals("15 Jan 2025", saved.getString("targetStartDate"));
        assertEquals(40, saved.getInt("targetPoint"));

        // Log out clears the preferences; the next sign-in reads the period and points back.
        start.getSharedPreferences("Digitalis_Perfs", 0).edit().clear().commit();
        DataManager dm = DataManager.getInstance(start);
        dm.userLogin(email, "secret1", start);
        dm.getUserSetting(start);
        assertEquals("15 Jan 2025", CommonUtils.getFromSharedPreference("reminder_sDate", "", start));
        assertEquals("40", CommonUtils.getFromSharedPreference("requiredPoints", "", start));
    }

    private static DatePicker findPicker(Dialog dialog) {
        // Walks the whole dialog view tree, because the DatePicker's position in it is not fixed.
        ArrayList<View> all = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), all);
        for (View v : all) if (v instanceof DatePicker) return (DatePicker) v;
        throw new AssertionError("no DatePicker");
    }

    private static void collect(View v, List<View> out) {
        // Adds each view before its children (pre-order), recursing into every ViewGroup.
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    @Test
    public void termsAndHelpOpenTheirPages() throws Exception {
        View root = openSettings();
        // Paired arrays: each button at index i must load the URL at the same index.
        int[] buttons = {R.id.btnTermsConditions, R.id.btnHelp};
        String[] urls = {"http://app-vendor.example/mobile-terms-and-conditions", "http://app-vendor.example/mobile-help"};
        for (int i = 0; i < 2; i++) {
            root.findViewById(buttons[i]).performClick();
            idle();
            Dialog page = ShadowDialog.getLatestDialog();
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.dataUrlWebView)).getLastLoadedUrl());
            page.findViewById(R.id.btnClose).performClick();
            assertFalse(page.isShowing());
        }
    }

    @Test
    public void backAsksWhetherToSaveAndYesSaves() throws Exception {
        View root = openSettings();
        root.findViewById(R.id.toggleButton2).performClick();
        // Back with an unsaved change asks first, and no save request is sent until the answer.
        AlertDialog ask = TestSupport.pressBack(activity);
        assertTrue(settingsRequests().isEmpty());
        // Answering yes saves the change and leaves the settings screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(server.settings(email).getBoolean("impactFactor"));
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof SettingsView);
    }
}
