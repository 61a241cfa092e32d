package com.ralvibex.digitalis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.ralvibex.digitalis.data.DataManager;

import backend.BackendServer;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import javax.net.ssl.HttpsURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared test helper: runs the backend stand-in and signs a fresh user in the way the app does.
 */
public class TestSupport {

    private static final AtomicInteger users = new AtomicInteger();

    /**
     * Starts the backend stand-in once per JVM (per Robolectric sandbox) and points the JVM's HTTP
     * and HTTPS proxy settings at it, so the app's absolute URLs reach it, and trusts its certificate.
     */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.get();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "localhost");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustedSocketFactory());
        return server;
    }

    /**
     * Drops the app's per-process singletons (DataManager, Client, the database helper and
     * adapters), which Robolectric keeps from one test to the next along with the previous test's
     * context: call it in @Before so the test works on its own application, preferences and database.
     */
    public static void resetSingletons() throws Exception {
        // The app's AsyncTasks run their background work at once, on the calling thread, so no
        // task outlives its test or races the test's own reads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String name : new String[]{"data.DataManager", "service.Client", "data.SQLiteDataBaseHelper",
                "data.dbadapters.UserCPDDbAdapter", "data.dbadapters.CPDTypeDbAdapter", "data.dbadapters.PDPDbAdapter",
                "data.dbadapters.CurriculumDbAdapter", "data.dbadapters.CurriculumItemDbAdapter"}) {
            Field field = Class.forName("com.ralvibex.digitalis." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Registers a new user and signs in through DataManager as RegisterActivity and LoginActivity
     * do (so the preferences hold session_key, user_id, names and settings). Password "secret1".
     * Returns the email.
     */
    public static String signIn(Activity activity) throws Exception {
        startBackend();
        String email = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@test.example";
        DataManager dm = DataManager.getInstance(activity);
        String registered = dm.userRegister(email, "Test", "User", "secret1", activity);
        String login = dm.userLogin(email, "secret1", activity);
        if (!"sucess".equals(registered) || !"sucess".equals(login)) {
            throw new IllegalStateException("sign-in failed: " + registered + " / " + login);
        }
        dm.getUserSetting(activity);
        return email;
    }

    /**
     * Presses back (down and up) on a form and returns the "save changes?" question it asks: asked
     * once, with the form still open until it is answered.
     */
    public static AlertDialog pressBack(Activity activity) {
        Object form = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_pane);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to save changes?", shadowOf(ask).getMessage().toString());
        int asked = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing() && shown instanceof AlertDialog) asked++;
        assertEquals(1, asked);
        assertSame(form, ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_pane));
        return ask;
    }

    /**
     * Presses back on a form and answers its "save changes?" question with the given dialog button
     * (DialogInterface.BUTTON_POSITIVE for YES, BUTTON_NEGATIVE for NO).
     */
    public static void answerBack(Activity activity, int answer) {
        pressBack(activity).getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
