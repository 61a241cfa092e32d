/*
 * Robolectric tests that drive the real activities against BackendServer. They cover the splash
 * download and redirect to sign-in, the signed-in home screen, and the drawer with log-out. setUp
 * clears the app's singletons, starts the backend and empties the static
 * MainSlidingActivity.currentFragment, so no test starts with the previous test's screen name.
 * texts and screenText read what adapters and view trees show, and signedInMain signs a new user
 * in before the activity is created.
 */
package com.ralvibex.digitalis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.digitalis.calligtaphyconfig.CalligraphyConfig;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.activities.AboutUsView;
import com.ralvibex.digitalis.ui.activities.DataURLFragment;
import com.ralvibex.digitalis.ui.activities.LoginActivity;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.PDPListView;
import com.ralvibex.digitalis.ui.activities.ProgressView;
import com.ralvibex.digitalis.ui.activities.SettingsView;
import com.ralvibex.digitalis.ui.activities.SplashScreen;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, home screen and drawer (README's start command runs this class and prints
 * what the first screens hold).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, or DataManager and the database would still
        // belong to the previous test's context.
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        MainSlidingActivity.currentFragment = "";
    }

    /**
     * Inflates each row through getView with no recycled view and reads the TextView with the
     * given id. A row layout without that id throws a NullPointerException.
     */
    static List<String> texts(ListAdapter adapter, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void splashDownloadsThenOpensMainWhichAsksForSignIn() throws Exception {
        // Checks that the font path configured in CalligraphyConfig resolves to an asset.
        Typeface font = Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(),
                CalligraphyConfig.getFontPath());
        assertNotNull(font);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        DataManager dataManager = DataManager.getInstance(splash);
        // The counts are what the backend serves: 3 curriculums, 6 CPD types and 6 items for
        // curriculum "2". They are already loaded after setup because resetSingletons makes
        // AsyncTasks run on the calling thread.
        assertEquals(3, dataManager.getCurriculums().size());
        assertEquals(6, dataManager.getCPDTypes(splash).size());
        assertEquals(6, dataManager.getCurriculumItemsById("2").size());

        // The move to MainSlidingActivity is expected within 5 seconds of main-looper time, and
        // idling that long runs any delayed post.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class, next).setup().get();
        // No session is stored, so the main screen sends the user straight to LoginActivity.
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        System.out.println("No session, sign-in screen: " + screenText(login.getWindow().getDecorView()));
    }

    @Test
    public void homeScreenShowsTilesAndNewsOfBothFeeds() throws Exception {
        MainSlidingActivity main = signedInMain();
        // Runs pending main-looper work so both adapters are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView news = (ListView) main.findViewById(R.id.object_list);
        GridView tiles = (GridView) main.findViewById(R.id.navigateItems);
        assertEquals(List.of("MY CPD", "LINKS", "MY FEED", "NEWS & JOURNALS"), texts(tiles.getAdapter(), R.id.grid_name));
        // All four titles of the two feeds, in feed order, the same list that ClientTest's
        // getRssData test expects.
        assertEquals(List.of("Revalidation dates for 2015 announced", "How to write a useful reflection",
                        "New e-learning module on sepsis", "Simulation training for junior doctors"),
                texts(news.getAdapter(), R.id.news_title));
        System.out.println("Home screen: " + texts(tiles.getAdapter(), R.id.grid_name) + " news "
                + texts(news.getAdapter(), R.id.news_title));

        // Clicking the third news row, position 2, must open its link in a DataURLFragment in
        // content_pane.
        news.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = content(main);
        assertTrue(page instanceof DataURLFragment);
    }

    @Test
    public void drawerOpensEachScreenAndLogOutClearsTheSession() throws Exception {
        MainSlidingActivity main = signedInMain();
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        assertEquals(List.of("SETTINGS", "PROGRESS", "PDP", "JOBS", "COURSES", "ABOUT"),
                texts(menu.getAdapter(), R.id.menu_item_name));
        Class<?>[] screens = {SettingsView.class, ProgressView.class, PDPListView.class, DataURLFragment.class,
                DataURLFragment.class, AboutUsView.class};
        String[] titles = {"SETTINGS", "PROGRESS", "PDP", "JOBS", "COURSES", "ABOUT"};
        // Menu position i must put screens[i] in content_pane and titles[i] in the action bar.
        // JOBS and COURSES both use DataURLFragment, so only the title tells them apart.
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], content(main).getClass());
            assertEquals(titles[i], main.getActionBar().getTitle().toString());
        }

        // Log-out must leave session_key reading as "0", delete the DigitalisDB file and finish
        // the activity. The restarted main screen then asks for sign-in again.
        main.findViewById(R.id.logout).performClick();
        assertEquals("0", CommonUtils.getFromSharedPreference("session_key", "0", main));
        assertFalse(main.getDatabasePath("DigitalisDB").exists());
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        MainSlidingActivity restarted = Robolectric.buildActivity(MainSlidingActivity.class, again).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs in before setup, so onCreate already finds a session in the preferences.
     */
    private MainSlidingActivity signedInMain() throws Exception {
        ActivityController<MainSlidingActivity> controller = Robolectric.buildActivity(MainSlidingActivity.class);
        TestSupport.signIn(controller.get());
        return controller.setup().get();
    }

    private static Fragment content(MainSlidingActivity main) {
        // content_pane is where every screen opened from the tiles, news list or drawer is placed.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_pane);
    }

    /**
     * Walks the view tree depth first and skips a hidden view together with its children. It
     * returns each non-empty TextView's text in brackets, so two labels give "[A] [B] ". Buttons
     * count, because they extend TextView.
     */
    static String screenText(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(screenText(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
