/*
 * Robolectric tests of the news and journals lists, feed item lists, the in-app WebView browser
 * and the My feed list, run against a local backend started in setUp. List loads run on real
 * threads, so rows() idles and sleeps until a list has enough rows. Screens are reached in two
 * ways. Standalone activities are rebuilt from intents captured with getNextStartedActivity.
 * Inside MainSlidingActivity, screens are reached through its grid tiles and drawer, where they
 * replace the content pane. Several tests recreate the activity to check that lists, feeds and
 * pages still work, which is why setUp resets the static fields that carry screen state.
 */
package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.ui.activities.DataListView;
import com.ralvibex.digitalis.ui.activities.DataURLFragment;
import com.ralvibex.digitalis.ui.activities.DataURLView;
import com.ralvibex.digitalis.ui.activities.LoginActivity;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.MyfeedActivity;
import com.ralvibex.digitalis.ui.activities.NewCPDView;
import com.ralvibex.digitalis.ui.activities.NewsAndJournals;
import com.ralvibex.digitalis.view.MyfeedRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


/** Jobs 9, 10, 20, 21, 23: news and journals, the in-app browser, my feed. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Starts the local backend that the news, journal and feed requests in these tests are
        // answered by.
        TestSupport.startBackend();
        // a fresh process: no screen remembered, no finished page
        MainSlidingActivity.currentFragment = "";
        DataURLFragment.webTitle = null;
        DataURLFragment.webUrl = null;
        DataURLFragment.webUri = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the list below root shows at least min rows (the loads run on real threads). */
    private static ListView rows(View root, int listId, int min) throws InterruptedException {
        // Up to 200 rounds of about 50 ms, roughly ten seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            idle();
            ListView list = (ListView) root.findViewById(listId);
            // The list or its adapter may be missing before the load finishes, so both are checked
            // before counting rows.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() >= min) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("list never filled");
    }

    private static String text(ListView list, int position, int textId) {
        // Builds a fresh row from the adapter instead of reading the ListView's children, so the
        // text is available even if the list has not been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The position doubles as the row id passed to the click listener; the looper is idled so
        // the listener's work runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Signs a new user in and opens the home screen as the splash does. */
    private static MainSlidingActivity openApp() throws Exception {
        return launch().get();
    }

    private static ActivityController<MainSlidingActivity> launch() throws Exception {
        // Signs in through a throwaway activity's context before the home screen is built.
        TestSupport.signIn(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<MainSlidingActivity> main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        idle();
        return main;
    }

    /** The system recreates the screen (e.g. after a configuration change). */
    private static <T extends Activity> T recreate(ActivityController<T> controller) {
        // Idles after recreation so work posted during the restore has run before the test
        // continues.
        T activity = controller.recreate().get();
        idle();
        return activity;
    }

    private static void tile(MainSlidingActivity main, int index) {
        ((GridView) main.findViewById(R.id.navigateItems)).performItemClick(null, index, index);
        idle();
    }

    private static WebView browser(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_content);
    }

    @Test
    public void job9_newsAndJournalsFromSignInScreen() throws Exception {
        // From the sign-in screen, the news and journals button starts NewsAndJournals as its own
        // activity, which is built here from the captured intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_newsAndJournals).performClick();
        NewsAndJournals screen = Robolectric.buildActivity(NewsAndJournals.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View tabContent = screen.findViewById(R.id.realtabcontent);
        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        // The news tab is shown first and its list has three feeds.
        ListView news = rows(tabContent, R.id.object_list, 3);
        assertEquals("Clinical News", text(news, 0, R.id.news_title));
        assertEquals("Primary Care Today", text(news, 2, R.id.news_title));

        tabs.setCurrentTabByTag("journals");
        ListView journals = rows(tabContent, R.id.object_list, 2);
        assertEquals("Medical Education Review", text(journals, 1, R.id.news_title));
        // Clicking a journal starts DataListView for that journal's feed.
        click(journals, 1);
        Intent journalFeed = shadowOf(screen).getNextStartedActivity();
        DataListView journalItems = Robolectric.buildActivity(DataListView.class, journalFeed).setup().get();
        ListView titles = rows(journalItems.getWindow().getDecorView(), R.id.object_list, 1);
        assertEquals("Reflective practice in postgraduate training", text(titles, 0, R.id.news_title));
        View journalRow = titles.getAdapter().getView(0, null, titles);
        // Journal item rows hide their date view.
        assertEquals(View.GONE, journalRow.findViewById(R.id.date).getVisibility());

        tabs.setCurrentTabByTag("news");
        click(rows(tabContent, R.id.object_list, 3), 0);
        Intent newsFeed = shadowOf(screen).getNextStartedActivity();
        DataListView newsItems = Robolectric.buildActivity(DataListView.class, newsFeed).setup().get();
        ListView items = rows(newsItems.getWindow().getDecorView(), R.id.object_list, 2);
        assertEquals("Updated guidance on antibiotic prescribing", text(items, 0, R.id.news_title));
        // News item rows show the feed item's date text as given.
        assertEquals("Mon, 02 Mar 2015 07:00:00 +0000", text(items, 0, R.id.date));

        click(items, 0);
        Intent item = shadowOf(newsItems).getNextStartedActivity();
        assertEquals(DataURLView.class.getName(), item.getComponent().getClassName());
        DataURLView page = Robolectric.buildActivity(DataURLView.class, item).setup().get();
        assertEquals("http://feeds.example/news/clinical/antibiotic-guidance/",
                shadowOf(browser(page)).getLastLoadedUrl());
    }

    @Test
    public void job10_newsAndJournalsInsideTheApp() throws Exception {
        MainSlidingActivity main = openApp();
        // Inside the app the same tabs open in the content pane instead of a separate activity.
        tile(main, 3);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        View tabContent = main.findViewById(R.id.realtabcontent);
        tabs.setCurrentTabByTag("journals");
        ListView journals = rows(tabContent, R.id.object_list, 2);
        assertEquals("Journal of General Practice", text(journals, 0, R.id.news_title));
        tabs.setCurrentTabByTag("news");
        ListView news = rows(tabContent, R.id.object_list, 3);
        assertEquals("Health Policy", text(news, 1, R.id.news_title));

        click(news, 0);
        // The feed's item list replaces the content pane, so it is looked up there rather than in
        // a new activity.
        ListView items = rows(main.findViewById(R.id.content_pane), R.id.object_list, 2);
        assertEquals("Flu season review", text(items, 1, R.id.news_title));
        click(items, 0);
        assertEquals("http://feeds.example/news/clinical/antibiotic-guidance/",
                shadowOf(browser(main)).getLastLoadedUrl());
    }

    @Test
    public void job9_listsStillOpenTheirFeedsAfterTheScreenIsRecreated() throws Exception {
        ActivityController<NewsAndJournals> controller = Robolectric.buildActivity(NewsAndJournals.class).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("journals");
        rows(controller.get().findViewById(R.id.realtabcontent), R.id.object_list, 2);
        NewsAndJournals screen = recreate(controller);
        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        View tabContent = screen.findViewById(R.id.realtabcontent);
        tabs.setCurrentTabByTag("news");
        click(rows(tabContent, R.id.object_list, 3), 0);
        // The "view" extra names the tab the clicked feed came from, and it must still match after
        // recreation.
        assertEquals("news", shadowOf(screen).getNextStartedActivity().getStringExtra("view"));
        tabs.setCurrentTabByTag("journals");
        click(rows(tabContent, R.id.object_list, 2), 0);
        assertEquals("journals", shadowOf(screen).getNextStartedActivity().getStringExtra("view"));
    }

    @Test
    public void job10_newsJournalsFeedAndPageStillWorkAfterTheAppIsRecreated() throws Exception {
        ActivityController<MainSlidingActivity> app = launch();
        MainSlidingActivity main = app.get();
        tile(main, 3);
        rows(main.findViewById(R.id.realtabcontent), R.id.object_list, 3);
        // Recreated, the app shows home; back returns to the screen it showed.
        main = recreate(app);
        // After each recreation the app shows home, and back brings the screen that was showing
        // before.
        main.onBackPressed();
        click(rows(main.findViewById(R.id.realtabcontent), R.id.object_list, 3), 0);
        main = recreate(app);
        main.onBackPressed();
        ListView items = rows(main.findViewById(R.id.content_pane), R.id.object_list, 2);
        assertEquals("Flu season review", text(items, 1, R.id.news_title));
        click(items, 0);
        main = recreate(app);
        main.onBackPressed();
        idle();
        assertEquals("http://feeds.example/news/clinical/antibiotic-guidance/",
                shadowOf(browser(main)).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real JPEG file and decoder, so an empty file fails
    public void job20_pagesInTheBrowserBecomeANewCpd() throws Exception {
        MainSlidingActivity main = openApp();
        tile(main, 1);
        assertEquals("http://cpd-portal.example/mobile-links/", shadowOf(browser(main)).getLastLoadedUrl());
        ListView drawer = (ListView) main.findViewById(R.id.menu_list);
        // Drawer rows 3 and 4 each load a different portal page into the same browser.
        click(drawer, 3);
        assertEquals("http://cpd-portal.example/mobile-jobs/", shadowOf(browser(main)).getLastLoadedUrl());
        click(drawer, 4);
        WebView web = browser(main);
        String url = "http://cpd-portal.example/mobile-courses-and-events/";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView keeps no frame (its provider ignores setFrame, so layout leaves it
        // 0x0): give it the size its parent's layout gave it, as on a device. It loads nothing:
        // finish the page as the platform's WebView would.
        View frame = (View) web.getParent();
        web.setRight(frame.getWidth());
        web.setBottom(frame.getHeight());
        // Finishing the page is what lets the browser's add action take the page's title, URL and
        // screenshot.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);

        // The add menu action opens the new-CPD form with the title and evidence URL filled in and
        // the screenshot Uri first in NewCPDView.fileUris.
        shadowOf(main).clickMenuItem(R.id.add);
        idle();
        assertEquals(web.getTitle(), ((EditText) main.findViewById(R.id.ed_title)).getText().toString());
        assertEquals(url, ((EditText) main.findViewById(R.id.ed_evedence_url)).getText().toString());
        assertEquals(DataURLFragment.webUri, NewCPDView.fileUris.get(0));
        assertTrue(DataURLFragment.webUri.getPath().endsWith("/Digitalis/WebScreenshot.jpg"));
        Bitmap screenshot = BitmapFactory.decodeFile(DataURLFragment.webUri.getPath());
        assertNotNull(screenshot);
        // The screenshot's size equals the parent frame's size, which is why the WebView's right
        // and bottom were set from the frame above.
        assertEquals(frame.getWidth(), screenshot.getWidth());
        assertEquals(frame.getHeight(), screenshot.getHeight());
    }

    @Test
    public void job21_myFeedItemOpensInTheBrowser() throws Exception {
        MainSlidingActivity main = openApp();
        tile(main, 2);
        ListView feed = rows(main.findViewById(R.id.content_pane), R.id.listViewMyFeed, 3);
        // A MyfeedRow shows the item title in its first child.
        MyfeedRow row = (MyfeedRow) feed.getAdapter().getView(0, null, feed);
        assertEquals("Planning your PDP for the year", ((TextView) row.getChildAt(0)).getText().toString());

        click(feed, 0);
        assertEquals("http://feeds.example/cpdfeed/planning-your-pdp/", shadowOf(browser(main)).getLastLoadedUrl());
    }

    @Test
    public void job23_myFeedScreen() throws Exception {
        // My feed also opens as its own activity, listing the same three items.
        MyfeedActivity screen = Robolectric.buildActivity(MyfeedActivity.class).setup().get();
        ListView feed = rows(screen.getWindow().getDecorView(), R.id.listViewMyFeed, 3);
        assertEquals(3, feed.getAdapter().getCount());
        MyfeedRow row = (MyfeedRow) feed.getAdapter().getView(2, null, feed);
        assertEquals("Evidence that appraisers like", ((TextView) row.getChildAt(0)).getText().toString());
    }
}
