/*
 * Tests the request and answer rules of service.Client, reached through the DataManager methods
 * the screens call, against BackendServer. setUp clears the singletons, starts the backend and
 * builds a plain Activity to serve as the context. Tests that need a session sign a new user in
 * through TestSupport, so each has its own server-side records. The tests then read those records
 * back through BackendServer's cpds and pdps to see exactly what arrived. cpd builds the same
 * filled-in UserCPD for every test that needs one.
 */
package com.ralvibex.digitalis.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.net.Uri;

import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.entities.PDP;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.service.Client;
import com.ralvibex.digitalis.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import backend.BackendServer;

/** The rules of service.Client that the jobs rest on, through DataManager as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    private Activity activity;
    private DataManager dm;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dm = DataManager.getInstance(activity);
    }

    @Test
    public void rssItemsOfTwoFeedsAreAppendedToTheGivenLists() {
        ArrayList<String> title = new ArrayList<>(), link = new ArrayList<>(), pubDate = new ArrayList<>();
        // Both calls append to the same three lists, and the third item comes from the second
        // feed.
        dm.getRssData("http://cpd-portal.example/category/homescreen/feed", title, link, pubDate, "title", "link", "pubDate");
        HashMap<String, ArrayList<String>> data = dm.getRssData("http://feeds.feedburner.com/co/SpsB", title, link, pubDate,
                "title", "link", "pubDate");

        assertEquals(Arrays.asList("Revalidation dates for 2015 announced", "How to write a useful reflection",
                "New e-learning module on sepsis", "Simulation training for junior doctors"), title);
        // The returned map holds the very lists that were passed in, not copies.
        assertSame(title, data.get("title"));
        assertSame(link, data.get("link"));
        assertEquals("http://feeds.feedburner.com/co/SpsB/sepsis-module", link.get(2));
        assertEquals("Wed, 25 Feb 2015 08:00:00 +0000", data.get("pubDate").get(2));
        // A feed that can't be read gives no map and leaves the lists as they were.
        assertNull(dm.getRssData("http://feeds.example/no-such-feed/", title, link, pubDate, "title", "link", "pubDate"));
        assertEquals(4, title.size());
    }

    @Test
    public void errorAnswersGiveNullWhichDataManagerTurnsIntoFailure() throws Exception {
        String email = TestSupport.signIn(activity);
        // A session key the server does not accept makes every call below get an error answer.
        CommonUtils.saveInSharedPreference("session_key", "expired", activity);

        // Client gives null for an error answer. createUserCPD turns that null into "Error", while
        // updatePDP and createPDP return it as is.
        assertEquals("Error", dm.createUserCPD(cpd("Refused"), activity, new ArrayList<Uri>()));
        assertNull(dm.updatePDP("1", "Plan", "2", "1", "01/Mar/2015", "31/Dec/2015", "", null, activity));
        assertNull(dm.createPDP("Plan", "2", "10", "01/Mar/2015", "31/Dec/2015", "", null, "201", activity));
        dm.getUserSetting(activity); // no settings answer: nothing to save, and no crash
        // The refused create left no CPD stored for this user.
        assertEquals(0, BackendServer.get().cpds(email).length());
    }

    @Test
    public void urlWithSpacesReachesTheServer() throws Exception {
        String email = TestSupport.signIn(activity);
        // Title and remarks hold spaces and an ampersand, which an unencoded query string would
        // split or cut.
        dm.createPDP("Plan with spaces", "2", "1", "01/Mar/2015", "31/Dec/2015", "my own remarks & notes", null, "201", activity);
        PDP pdp = dm.getPDPs().get(0);

        // changePDPStatus URL-encodes title and remarks, as updatePDP does.
        assertEquals("success", dm.changePDPStatus(pdp.getId(), "2", activity));
        JSONObject stored = BackendServer.get().pdps(email).getJSONObject(0);
        assertEquals("2", stored.getString("pdp_status"));
        assertEquals("Plan with spaces", stored.getString("title"));
        assertEquals("my own remarks & notes", stored.getString("remarks"));
    }

    @Test
    public void passwordAndCpdTextReachTheServerAsTyped() throws Exception {
        String email = "typed." + System.nanoTime() + "@test.example";
        // In a form-encoded body an unencoded & separates fields and + means a space. The login
        // with only "pass" must fail.
        assertEquals("sucess", dm.userRegister(email, "Typed", "User", "pass&word+1", activity));
        assertEquals("Invalid user name or password.", dm.userLogin(email, "pass", activity));
        assertEquals("sucess", dm.userLogin(email, "pass&word+1", activity));

        // Quotes, a newline and backslashes must reach the server unchanged.
        UserCPD typed = cpd("The \"Sepsis\" course");
        typed.setStrSummary("Line one\nLine \\two\\");
        assertEquals("sucess", dm.createUserCPD(typed, activity, new ArrayList<Uri>()));
        assertEquals("The \"Sepsis\" course", BackendServer.get().cpds(email).getJSONObject(0).getString("title"));
        assertEquals("Line one\nLine \\two\\", BackendServer.get().cpds(email).getJSONObject(0).getString("summary"));

        // Deleting the local database makes downloadUserCPDs read the CPD from the server, so the
        // edit starts from the stored record.
        dm.deleteDB(activity);
        UserCPD back = dm.downloadUserCPDs(activity, "date").get(0);
        back.setStrReflection("I said \"yes\"");
        assertEquals("sucess", dm.EditUserCPD(back, activity, null));
        assertEquals("I said \"yes\"", BackendServer.get().cpds(email).getJSONObject(0).getString("reflection"));
    }

    @Test
    public void evidenceWithoutADotIsUploadedOnCreateAndEdit() throws Exception {
        String email = TestSupport.signIn(activity);
        // The file name has no dot, so no extension can be taken from it, yet the upload must
        // still happen.
        File voice = new File(Files.createTempDirectory("evidence").toFile(), "voice");
        FileOutputStream out = new FileOutputStream(voice);
        out.write("voice bytes".getBytes("UTF-8"));
        out.close();
        ArrayList<Uri> media = new ArrayList<>(Arrays.asList(Uri.fromFile(voice)));
        assertFalse(media.get(0).toString().contains("."));

        assertEquals("sucess", dm.createUserCPD(cpd("Recorded"), activity, media));
        assertEquals(1, BackendServer.get().cpds(email).getJSONObject(0).getJSONArray("media").length());
        dm.deleteDB(activity);
        UserCPD back = dm.downloadUserCPDs(activity, "date").get(0);
        assertEquals("sucess", dm.EditUserCPD(back, activity, media));
        // The edit uploads the same file again, giving two media entries: one from create and one
        // from edit.
        assertEquals(2, BackendServer.get().cpds(email).getJSONObject(0).getJSONArray("media").length());
    }

    @Test
    public void aCpdSavedWithoutEvidenceOrCurriculumReadsBackWithEmptyLists() throws Exception {
        TestSupport.signIn(activity);
        UserCPD plain = cpd("Plain");
        // An empty curriculum list and no evidence at all.
        plain.setArrCurriculumPoints(new ArrayList<String>());
        assertEquals("sucess", dm.createUserCPD(plain, activity, new ArrayList<Uri>()));

        // The list query and the lookup by id must both give empty lists, not missing ones.
        UserCPD listed = dm.getUserCPDs(activity, "date").get(0);
        assertEquals(0, listed.getArrEvidence().size());
        assertEquals(0, listed.getArrCurriculumPoints().size());
        UserCPD stored = dm.getCPDByID(listed.getStrCPDId());
        assertEquals(0, stored.getArrEvidence().size());
        assertEquals(0, stored.getArrCurriculumPoints().size());
    }

    @Test
    public void evidenceFileIsUploadedAndComesBackWithTheCpd() throws Exception {
        String email = TestSupport.signIn(activity);
        File image = new File(activity.getCacheDir(), "scan.jpg");
        FileOutputStream out = new FileOutputStream(image);
        // The content contains CRLF and dashes, as multipart boundary lines do, and must still
        // come back byte for byte.
        out.write("image bytes\r\n--".getBytes("UTF-8"));
        out.close();

        assertEquals("sucess", dm.createUserCPD(cpd("Sepsis course"), activity,
                new ArrayList<>(Arrays.asList(Uri.fromFile(image)))));
        dm.deleteDB(activity);
        UserCPD back = dm.downloadUserCPDs(activity, "date").get(0);

        assertEquals("Sepsis course", back.getStrTitle());
        // Type id "3" sent on create comes back as the name "E-learning".
        assertEquals("E-learning", back.getStrCPDType());
        assertEquals(Arrays.asList("201", "203"), back.getArrCurriculumPoints());
        String url = back.getArrEvidence().get(0).toString();
        assertEquals("image bytes\r\n--", Client.getInstance(activity).getJSONFromUrl(url, null, false, activity));
        // An edit of the downloaded CPD keeps its type.
        back.setStrSummary("edited");
        assertEquals("sucess", dm.EditUserCPD(back, activity, null));
        // The stored cpd_type is still 3 after the edit, so the downloaded type name did not
        // replace the id.
        assertEquals(3, BackendServer.get().cpds(email).getJSONObject(0).getInt("cpd_type"));
    }

    /**
     * Fills every field a CPD form sets, with type id "3", curriculum points 201 and 203, and a
     * day/short month/year date.
     */
    private static UserCPD cpd(String title) {
        UserCPD cpd = new UserCPD();
        cpd.setStrTitle(title);
        cpd.setStrSummary("summary");
        cpd.setStrReflection("reflection");
        cpd.setStrDate("12/Mar/2015");
        cpd.setStrCPDTypeId("3");
        cpd.setStrStatus("1");
        cpd.setStrCPDPoints("1.5");
        cpd.setStrTimeHours("1");
        cpd.setStrTimeMinutes("30");
        cpd.setIsRemindMe("false");
        cpd.setArrCurriculumPoints(new ArrayList<>(Arrays.asList("201", "203")));
        return cpd;
    }
}
