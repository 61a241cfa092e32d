/*
 * Exercises the MY CPD list in MainSlidingActivity under Robolectric, against the server
 * TestSupport starts. setUp creates two CPDs through DataManager more than a second apart, deletes
 * the local database so MY CPD has to download them, and waits until both rows show. Rows are read
 * from MyCPDFragment's static swipeListView. Row actions save to the server, so waitServer polls
 * the server and also waits until MyCPDFragment.pw is no longer visible before tests assert. The
 * tests cover search, sorting, the flag filter, reminders and their alarm, sharing, recreation and
 * rebinding rows.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.ui.adapters.CPDListAdapter;
import com.ralvibex.digitalis.ui.activities.EditCPDView;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.MyCPDFragment;
import com.ralvibex.digitalis.ui.dialogs.LinkedinDialog;
import com.ralvibex.digitalis.ui.dialogs.ShareViewPopup;
import com.ralvibex.digitalis.utils.CommonUtils;
import com.ralvibex.digitals.services.AlarmReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * MY CPD (jobs 11, 12): signed in against the backend stand-in with a curriculum saved in
 * settings, two CPDs made as NewCPDView makes them, the list opened from the home grid.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCPDTest {

    /**
     * The titles are chosen so that title order (A, B) is the reverse of date order (B, A), which
     * lets each sort be told apart.
     */
    private static final String A = "Audit of asthma reviews";
    private static final String B = "Basic life support course";

    private ActivityController<MainSlidingActivity> controller;
    private MainSlidingActivity activity;
    private DataManager dm;
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        email = TestSupport.signIn(start);
        CommonUtils.saveInSharedPreference("Curriculum", "2", start);
        dm = DataManager.getInstance(start);
        dm.updateUserSettings(start);
        dm.getUserSetting(start);
        createCpd(A, "01 Mar 2024", "2", start);
        Thread.sleep(1100); // the date sort goes by the server's creation time, in seconds
        createCpd(B, "05 Mar 2024", "3", start);
        dm.deleteDB(start); // so MY CPD has to download them
        controller = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        activity = controller.get();
        // Grid position 0 opens MY CPD.
        activity.onGridItemSelected(0);
        // Every test starts once both downloaded rows are on screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return titles().size() == 2;
            }
        });
    }

    /**
     * Builds a CPD as the form would, with points equal to the hours parsed as a float: "2" posts
     * as "2.0" and "3" as "3.0", which the list shows as "2" and "3".
     */
    private void createCpd(String title, String date, String hours, Activity a) throws Exception {
        UserCPD cpd = new UserCPD();
        cpd.setStrTitle(title);
        cpd.setStrSummary("");
        cpd.setStrReflection("");
        cpd.setStrCreatedDateTime(date);
        cpd.setStrDate(date);
        cpd.setStrCPDTypeId("1");
        cpd.setStrKeyWords("");
        cpd.setStrURL("http://cpd-portal.example/evidence");
        cpd.setStrEvidenceText("");
        cpd.setArrCurriculumPoints(new ArrayList<String>());
        cpd.setStrStatus("1");
        cpd.setStrCPDPoints(String.valueOf(Float.parseFloat(hours)));
        cpd.setStrTimeHours(hours);
        cpd.setStrTimeMinutes("00");
        cpd.setIsRemindMe("false");
        assertEquals("sucess", dm.createUserCPD(cpd, a, new ArrayList<Uri>()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 50 ms apart, about 10 seconds, then checks once more so a timeout
     * fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Drains the looper first so the rows reflect pending updates; returns an empty list while
     * swipeListView is null.
     */
    private List<String> texts(int id) {
        idle();
        ListView list = MyCPDFragment.swipeListView;
        List<String> out = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private List<String> titles() {
        return texts(R.id.cpd_title);
    }

    /**
     * indexOf gives -1 for a title that is not shown, and getChildAt(-1) returns null, so a
     * missing row fails at the caller.
     */
    private View row(String title) {
        return MyCPDFragment.swipeListView.getChildAt(titles().indexOf(title));
    }

    /**
     * Drags from 10 px inside the row's right edge at its vertical middle, moving left by 40, 200
     * and then 250 px, 10 ms apart. The events go to the list so its swipe handling sees the whole
     * gesture.
     */
    private void swipeLeft(View row) {
        float x = row.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] dx = {0, -40, -200, -250};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x + dx[i], y, 0);
            MyCPDFragment.swipeListView.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The user's CPD of that title as the server holds it. */
    private JSONObject server(String title) throws Exception {
        JSONArray cpds = TestSupport.startBackend().cpds(email);
        for (int i = 0; i < cpds.length(); i++) {
            if (title.equals(cpds.getJSONObject(i).getString("title"))) return cpds.getJSONObject(i);
        }
        return null;
    }

    /**
     * Waits until the server holds value under key for that CPD and MyCPDFragment.pw is not
     * visible, so assertions only run after both.
     */
    private void waitServer(final String title, final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                idle();
                return value.equals(server(title).optString(key))
                        && MyCPDFragment.pw.getVisibility() != View.VISIBLE;
            }
        });
        idle();
    }

    @Test
    public void myCpdListsTheDownloadedCpdsAndSearchesThem() {
        // The default order is by date, newest first: B (05 Mar) above A (01 Mar).
        assertEquals(Arrays.asList(B, A), titles());
        // Dates are shown as "dd MMM, yyyy".
        assertEquals(Arrays.asList("05 Mar, 2024", "01 Mar, 2024"), texts(R.id.cpd_date));
        assertEquals(Arrays.asList("3", "2"), texts(R.id.cpd_points));

        SearchView search = (SearchView) activity.findViewById(R.id.searchView);
        // Submitting the query narrows the rows to the matching title.
        search.setQuery("asthma", true);
        assertEquals(Arrays.asList(A), titles());

        search.setQuery("dermatology", true);
        assertEquals(new ArrayList<String>(), titles());
        // A search with no match empties the list and says so in a toast.
        assertEquals("Sorry, your search found no matching CPD logs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortBoxOrdersByTitleAndByDate() {
        View sortChoice = activity.findViewById(R.id.sortChoice);
        // The sort box starts hidden, opens on sortBy and hides again once a choice is made.
        assertEquals(View.GONE, sortChoice.getVisibility());
        click(R.id.sortBy);
        assertEquals(View.VISIBLE, sortChoice.getVisibility());
        click(R.id.choice_title);
        assertEquals(Arrays.asList(A, B), titles());
        assertEquals(View.GONE, sortChoice.getVisibility());

        click(R.id.sortBy);
        click(R.id.choice_date);
        assertEquals(Arrays.asList(B, A), titles());
    }

    @Test
    public void flagFilterShowsFlaggedOnlyAndOffShowsAllByTitle() throws Exception {
        // Nothing is flagged yet, so the filter shows no rows; turning it off shows every row, in
        // title order.
        click(R.id.flaggedButton);
        assertEquals(new ArrayList<String>(), titles());
        click(R.id.flaggedButton);
        assertEquals(Arrays.asList(A, B), titles());

        row(A).findViewById(R.id.btnFlagged).performClick();
        waitServer(A, "isflagged", "true");
        click(R.id.flaggedButton);
        assertEquals(Arrays.asList(A), titles());
        click(R.id.flaggedButton);
        assertEquals(Arrays.asList(A, B), titles());

        // A second tap unflags it.
        row(A).findViewById(R.id.btnFlagged).performClick();
        waitServer(A, "isflagged", "false");
        // op1 is visible while the flag is set and becomes INVISIBLE once it is cleared.
        assertEquals(View.INVISIBLE, row(A).findViewById(R.id.op1).getVisibility());
        click(R.id.flaggedButton);
        assertEquals(new ArrayList<String>(), titles());
    }

    @Test
    public void rowActionsFlagRemindDeleteAndOpen() throws Exception {
        ListView list = MyCPDFragment.swipeListView;
        // A long press opens the row: its front moves aside, leaving 30% of the width.
        View front = row(B).findViewById(R.id.front);
        front.performLongClick();
        idle();
        // The open offset is -(width - width × 30 / 100) in integer steps; for a 1000 px front
        // that is -700 px, and the 1 px slack absorbs rounding.
        assertEquals(-(front.getWidth() - front.getWidth() * 30 / 100), front.getTranslationX(), 1f);

        row(B).findViewById(R.id.btnFlagged).performClick();
        waitServer(B, "isflagged", "true");
        // Saving the flag closes the row back to offset 0.
        assertEquals(0f, row(B).findViewById(R.id.front).getTranslationX(), 0f);
        assertEquals(View.VISIBLE, row(B).findViewById(R.id.op1).getVisibility());

        // A swipe to the left opens a row too; the action's save closes it again.
        swipeLeft(row(A));
        // Being moved past half the front's width counts as open.
        assertTrue(row(A).findViewById(R.id.front).getTranslationX() < -front.getWidth() / 2);

        // Reminder: the box asks when, "one week" sets remindme and schedules the alarm.
        row(A).findViewById(R.id.remind).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reminderChoice).getVisibility());
        // now is taken just before the choice, and the alarm must fall one week later to within a
        // minute.
        long now = System.currentTimeMillis();
        click(R.id.choice_oneweek);
        waitServer(A, "remindme", "true");
        assertEquals(View.VISIBLE, row(A).findViewById(R.id.op2).getVisibility());
        assertEquals(0f, row(A).findViewById(R.id.front).getTranslationX(), 0f);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // One week is 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        assertEquals(now + 7 * 24 * 3600 * 1000L, alarm.triggerAtTime, 60000);
        // The pending intent targets AlarmReceiver and carries the title as "name", the extra the
        // receiver puts in the notification.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals(A, sent.getStringExtra("name"));
        // When it goes off, the receiver posts the CPD's title (job 24).
        alarms.fireAlarm(alarm);
        idle();
        List<Notification> posted = shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(A, posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // A second tap on the reminder icon turns it off without the box.
        row(A).findViewById(R.id.remind).performClick();
        waitServer(A, "remindme", "false");
        // The box stays hidden because a second tap clears remindme directly.
        assertEquals(View.GONE, activity.findViewById(R.id.reminderChoice).getVisibility());

        // Delete sends status 30 and the row goes.
        row(B).findViewById(R.id.delete).performClick();
        // Delete is a status change to 30 rather than a removal, so the server still finds the
        // record.
        waitServer(B, "record_status", "30");
        assertEquals(Arrays.asList(A), titles());
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("life support", true);
        // The deleted CPD no longer turns up in search either.
        assertEquals(new ArrayList<String>(), titles());
        assertEquals("Sorry, your search found no matching CPD logs", ShadowToast.getTextOfLatestToast());
        click(R.id.sortBy);
        click(R.id.choice_date);

        // A tap on a row opens EDIT CPD with that row's entry.
        row(A).findViewById(R.id.front).performClick();
        idle();
        // A tap opens EDIT CPD with the title of the tapped entry.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof EditCPDView);
        assertEquals(A, ((EditText) activity.findViewById(R.id.ed_title)).getText().toString());
    }

    @Test
    public void shareSheetSendsEmailAndReachesFacebookAndLinkedIn() throws Exception {
        // Set for the share flow and cleared in finally so no later test sees them.
        System.setProperty("social.id", "77");
        System.setProperty("social.email", email);
        System.setProperty("social.name", "Test User");
        try {
            row(B).findViewById(R.id.share).performClick();
            idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof ShareViewPopup);
            // The sheet's header names the CPD being shared.
            assertEquals("Sharing : " + B, ((TextView) sheet.findViewById(R.id.dateText)).getText().toString());

            sheet.findViewById(R.id.emailShare).performClick();
            // Email sharing wraps an ACTION_SEND with an attached image in a chooser, and the
            // image file must not be empty.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(new File(image.getPath()).length() > 0);

            sheet.findViewById(R.id.shareFB).performClick();
            // Facebook posting is confirmed only by its toast, waited for up to about 10 seconds.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    idle();
                    return "WallPost Successfully Done".equals(ShadowToast.getTextOfLatestToast());
                }
            });

            sheet.findViewById(R.id.linkedInShare).performClick();
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            final Dialog linkedin = shown.get(shown.size() - 2); // under its "Loading..." spinner
            assertTrue(linkedin instanceof LinkedinDialog);
            // The WebView is the first child of the dialog's content view.
            final WebView web = (WebView) ((ViewGroup) linkedin.findViewById(android.R.id.content)).getChildAt(0);
            // Waits until the WebView has loaded a page.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    idle();
                    return shadowOf(web).getLastLoadedUrl() != null;
                }
            });
            // The sign-in page sends the WebView to the callback URL with the verifier.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
            // The callback must write exactly one entry under the "LinkedinSample" tag and nothing
            // under "Error".
            assertEquals(1, ShadowLog.getLogsForTag("LinkedinSample").size());
            assertTrue(ShadowLog.getLogsForTag("Error").isEmpty());
        } finally {
            System.clearProperty("social.id");
            System.clearProperty("social.email");
            System.clearProperty("social.name");
        }
    }

    @Test
    public void recreatedMyCpdStillSorts() {
        // Sorting must still work on the list restored after recreation.
        controller.recreate();
        activity = controller.get();
        idle();
        activity.onBackPressed(); // the recreated activity puts home over the restored list
        click(R.id.sortBy);
        click(R.id.choice_title);
        assertEquals(Arrays.asList(A, B), titles());
    }

    @Test
    public void rowsBoundAgainShowTheirOwnIconsAndDates() throws Exception {
        // B gets a flag and A a reminder, so each row has its own icon.
        row(B).findViewById(R.id.btnFlagged).performClick();
        waitServer(B, "isflagged", "true");
        row(A).findViewById(R.id.remind).performClick();
        click(R.id.choice_oneweek);
        waitServer(A, "remindme", "true");
        assertEquals(Arrays.asList(B, A), titles());

        // The same entries in the other order take each other's row views.
        CPDListAdapter adapter = (CPDListAdapter) MyCPDFragment.swipeListView.getAdapter();
        // Passing the same two entries in swapped order makes each row view bind the other entry,
        // so every icon and date must follow its entry.
        adapter.refreshCPDList(new ArrayList<UserCPD>(Arrays.asList((UserCPD) adapter.getItem(1), (UserCPD) adapter.getItem(0))));
        assertEquals(Arrays.asList(A, B), titles());
        assertEquals(Arrays.asList("01 Mar, 2024", "05 Mar, 2024"), texts(R.id.cpd_date));
        // A keeps the reminder icon op2 without the flag op1, and B shows the reverse.
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), Arrays.asList(
                row(A).findViewById(R.id.op1).getVisibility(), row(A).findViewById(R.id.op2).getVisibility()));
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(
                row(B).findViewById(R.id.op1).getVisibility(), row(B).findViewById(R.id.op2).getVisibility()));
    }
}
