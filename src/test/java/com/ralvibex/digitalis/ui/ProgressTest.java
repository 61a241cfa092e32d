/*
 * Robolectric tests of the progress screen's point totals and of the PDF log it writes, previews
 * and exports. Each test clears singleton state and signs in. It then saves CPDs through
 * DataManager, dated a number of days before today. Some tests open the progress screen as item 1
 * of MainSlidingActivity; others call DataManager or PDFUtils directly. The log is read back page
 * by page with PDFBox. Screen tests poll until the progress bar is invisible and the log file is
 * non-empty, idling the main looper on each round.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.utils.CommonUtils;
import com.ralvibex.digitalis.utils.PDFUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/** Job 19: progress totals, the CPD_Log.pdf log, preview and export. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /**
     * Where the log is expected: Digitalis/CPD_Log.pdf under the public Pictures directory. One
     * test deletes it so that a non-empty file proves the log was rewritten.
     */
    private File pdf;
    private Activity start;
    private DataManager dm;

    @Before
    public void setUp() throws Exception {
        // Clears singleton state before any activity is built, so the DataManager fetched below is
        // not left over from an earlier test.
        TestSupport.resetSingletons();
        start = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.signIn(start);
        dm = DataManager.getInstance(start);
        pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Digitalis/CPD_Log.pdf");
    }

    /**
     * Returns the current moment minus the given days, keeping the time of day. Calendar.add
     * carries across month and year ends, so daysAgo(40) in early January lands in the previous
     * year.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c;
    }

    /** Saves a CPD through DataManager as the new-CPD form does, dated days ago (at midnight). */
    private void addCpd(String title, int days, String points) throws Exception {
        UserCPD cpd = new UserCPD();
        cpd.setStrTitle(title);
        cpd.setStrSummary("Notes of " + title);
        cpd.setStrReflection("");
        // The date is stored as text in "dd MMM yyyy" form, dropping the time of day, so the saved
        // CPD counts as that day at midnight.
        cpd.setStrDate(CommonUtils.dateToString(daysAgo(days).getTime(), "dd MMM yyyy"));
        cpd.setStrCPDTypeId("1");
        cpd.setStrImpactReson("");
        cpd.setStrKeyWords("");
        cpd.setStrURL("");
        cpd.setStrStatus("1");
        cpd.setStrCPDPoints(points);
        cpd.setStrTimeHours("1");
        cpd.setStrTimeMinutes("30");
        cpd.setIsRemindMe("false");
        // createUserCPD reports success with the string "sucess" spelled this way, and the
        // assertion must match it exactly.
        assertEquals("sucess", dm.createUserCPD(cpd, start, new ArrayList<Uri>()));
    }

    /**
     * Polls for up to ten seconds. Each round first idles the main looper so posted UI updates
     * run, then checks the condition; the 50 ms sleep runs only after a failed check. On timeout
     * it fails with the given label.
     */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * PDFTextStripper counts pages from 1, so page i of the array is read by setting both start
     * and end to i + 1. Try-with-resources closes the document even if a read throws.
     */
    private static String[] pdfPages(File file) throws Exception {
        try (PDDocument doc = PDDocument.load(file)) {
            String[] pages = new String[doc.getNumberOfPages()];
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < pages.length; i++) {
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                pages[i] = stripper.getText(doc);
            }
            return pages;
        }
    }

    @Test
    public void progressShowsTotalsWritesLogAndExportsIt() throws Exception {
        // Points 1.5, 2 and 4 at 2, 20 and 100 days ago give totals of 7.5 overall, 1.5 for the
        // last week (only the 2-day entry) and 1.5 + 2 = 3.5 for the last month.
        addCpd("Sepsis workshop", 2, "1.5");
        addCpd("Audit meeting", 20, "2");
        addCpd("Annual conference", 100, "4");

        MainSlidingActivity activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
        // Menu position 1 opens the progress screen in the content pane.
        activity.onItemSelected(1);
        final View root = activity.findViewById(R.id.content_pane);
        // The progress bar is checked for null first because the screen's views may not be
        // attached yet on the first rounds.
        waitFor("the PDF", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.progressBar) != null
                        && root.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE && pdf.length() > 0;
            }
        });

        assertEquals("Total CPD points - 7.5", text(root, R.id.total_points));
        assertEquals("Total CPD points for last week - 1.5", text(root, R.id.last_week_points));
        assertEquals("Total CPD points for last month - 3.5", text(root, R.id.last_month_points));

        String all = String.join("", pdfPages(pdf));
        // The expected date range runs from the oldest CPD (100 days ago) to today, so the log
        // starts at the first CPD's date unless a From date is chosen.
        String range = CommonUtils.dateToString(daysAgo(100).getTime(), "dd MMM yyyy") + " to "
                + CommonUtils.dateToString(new java.util.Date(), "dd MMM yyyy");
        for (String expected : new String[]{"CPD Log and Summary", range, "Test", "Total number of CPD points - 7.5",
                "Sepsis workshop", "Audit meeting", "Annual conference"}) {
            assertTrue(expected + " in " + all, all.contains(expected));
        }

        // A From date 30 days back leaves out the oldest CPD, on screen and in the rewritten log.
        root.findViewById(R.id.btnFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A From date 30 days back keeps the 2- and 20-day entries: 1.5 + 2 = 3.5.
        Calendar from = daysAgo(30);
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        // Deleting the old log makes the wait below pass only once the log has been rewritten for
        // the new range.
        pdf.delete();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new PDF", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE && pdf.length() > 0;
            }
        });
        assertEquals(CommonUtils.dateToString(from.getTime(), "dd MMM yyyy"), text(root, R.id.btnFromDate));
        assertEquals("Total CPD points - 3.5", text(root, R.id.total_points));
        all = String.join("", pdfPages(pdf));
        assertTrue(all, all.contains("Total number of CPD points - 3.5"));
        assertFalse(all, all.contains("Annual conference"));

        root.findViewById(R.id.preview).performClick();
        // Preview starts an ACTION_VIEW intent for the log file's Uri with the PDF type.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());

        root.findViewById(R.id.export).performClick();
        // Export starts a chooser; the ACTION_SEND intent carrying the file and subject is inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My Digitalis CPD Summary", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void previewWithoutPdfViewerAndExportAfterTheScreenIsRecreated() throws Exception {
        addCpd("Sepsis workshop", 2, "1.5");
        ActivityController<MainSlidingActivity> controller = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        controller.get().onItemSelected(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity rebuilds it from saved state, as after a configuration change.
        controller.recreate();
        MainSlidingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The app opens home over the restored screen; back shows it again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.content_pane);
        assertEquals("Total CPD points - 1.5", text(root, R.id.total_points));

        root.findViewById(R.id.export).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The export text must begin with the cpd_summary_email string resource.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.cpd_summary_email)));

        // No app here views PDF files: preview says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        root.findViewById(R.id.preview).performClick();
        assertEquals("There is no PDF viewer installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsAreSummedOverTheRangeIncludingItsEnds() throws Exception {
        // Old (2 points, 10 days ago) and Recent (1.25, 3 days ago): 10 days ago to now gives
        // 3.25; 10 to 5 days ago gives 2; 2 days ago to now gives 0.
        addCpd("Old", 10, "2");
        addCpd("Recent", 3, "1.25");
        // Truncated to midnight so the start bound equals the stored date of Old exactly; the 3.25
        // and 2 results then show the start of the range is inclusive.
        Calendar tenDaysAgo = daysAgo(10);
        tenDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        tenDaysAgo.set(Calendar.MINUTE, 0);
        tenDaysAgo.set(Calendar.SECOND, 0);
        tenDaysAgo.set(Calendar.MILLISECOND, 0);

        assertEquals(3.25f, dm.getCPDPoints(tenDaysAgo, Calendar.getInstance()), 0.001);
        assertEquals(2f, dm.getCPDPoints(tenDaysAgo, daysAgo(5)), 0.001);
        assertEquals(0f, dm.getCPDPoints(daysAgo(2), Calendar.getInstance()), 0.001);
        // The first CPD date is the oldest entry's date at midnight, matching the truncated
        // calendar.
        assertEquals(tenDaysAgo.getTime(), dm.getFirstCPDDate());
    }

    @Test
    public void logHoldsTwoEntriesPerPageAfterTheSummaryPage() throws Exception {
        addCpd("First (part 1)", 3, "1");
        addCpd("Second", 2, "1");
        addCpd("Third", 1, "1");

        // PDFUtils is driven directly for the range 5 days ago to now. It writes to the same file
        // the pdf field points at.
        PDFUtils utils = new PDFUtils(daysAgo(5), Calendar.getInstance(), start);
        // Unlike createUserCPD, outputToFile reports "success" with the usual spelling.
        assertEquals("success", utils.outputToFile("CPD_Log.pdf", utils.generatePDF(), "ISO-8859-1"));

        String[] pages = pdfPages(pdf);
        // Three pages: the summary page, then entries two to a page. The first two entries and the
        // "CPD Log Entries" heading share page two, and the third entry is alone on page three
        // without the heading.
        assertEquals(3, pages.length);
        assertTrue(pages[0], pages[0].contains("Total number of CPD points - 3.0"));
        assertTrue(pages[1], pages[1].contains("CPD Log Entries") && pages[1].contains("First (part 1)")
                && pages[1].contains("Second") && !pages[1].contains("Third"));
        assertTrue(pages[2], pages[2].contains("Third") && !pages[2].contains("CPD Log Entries"));
    }
}
