package com.ralvibex.digitalis.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.dialogs.LinkedinDialog;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Jobs 4-8: sign in, register, forgot password, Facebook and LinkedIn sign-in, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.resetSingletons();
    }

    @After
    public void clearSocialAccount() {
        System.clearProperty("social.id");
        System.clearProperty("social.email");
        System.clearProperty("social.name");
    }

    // --- job 4: sign in ---

    @Test
    public void signInSavesSessionFetchesSettingsAndCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = register(login, "Ann", "pass1");

        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, "pass1");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);

        SharedPreferences prefs = prefs(login);
        assertFalse(prefs.getString("session_key", "").isEmpty());
        assertFalse(prefs.getString("user_id", "").isEmpty());
        assertEquals("Ann", prefs.getString("firstname", null));
        assertEquals("2", prefs.getString("Curriculum", null));
        assertTrue(lastRequest().endsWith("/api/UserSettings/GetUserSetting"));
    }

    @Test
    public void signInFormRefusesEmptyOrMalformedEmailAndEmptyPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int sent = backend.requests().size();

        click(login, R.id.login_btn);
        assertError(login, R.id.ed_email, R.string.warning_enter_email);

        type(login, R.id.ed_email, "not-an-email");
        click(login, R.id.login_btn);
        assertError(login, R.id.ed_email, R.string.warning_invalid_email);

        type(login, R.id.ed_email, "someone@test.example");
        click(login, R.id.login_btn);
        assertError(login, R.id.ed_password, R.string.warning_enter_password);

        assertEquals(sent, backend.requests().size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInWithWrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = register(login, "Ann", "pass1");

        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, "wrong");
        click(login, R.id.login_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", prefs(login).getString("session_key", ""));
    }

    // --- job 5: register ---

    @Test
    public void registerSignsInAndOpensMainScreen() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = newEmail();
        fillRegister(activity, "Bea", "Smith", email, "pass2", "pass2");
        click(activity, R.id.sign_in);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bea", prefs(activity).getString("firstname", null));
        assertEquals(email, prefs(activity).getString("user_email", null));
        assertFalse(prefs(activity).getString("session_key", "").isEmpty());
    }

    @Test
    public void registerFormRequiresEveryFieldAndMatchingPasswords() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int sent = backend.requests().size();

        fillRegister(activity, "", "Smith", "b@test.example", "pw", "pw");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_firstname, R.string.warning_first_name);

        fillRegister(activity, "Bea", "", "b@test.example", "pw", "pw");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_lastname, R.string.warning_last_name);

        fillRegister(activity, "Bea", "Smith", "b@test.example", "", "pw");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_password, R.string.warning_enter_password);

        fillRegister(activity, "Bea", "Smith", "b@test.example", "pw", "");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_confirm_password, R.string.warning_confirm_password_empty);

        fillRegister(activity, "Bea", "Smith", "", "pw", "pw");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_emailaddress, R.string.warning_enter_email);

        fillRegister(activity, "Bea", "Smith", "b@test", "pw", "pw");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_emailaddress, R.string.warning_invalid_email);

        fillRegister(activity, "Bea", "Smith", "b@test.example", "pw", "pw2");
        click(activity, R.id.sign_in);
        assertError(activity, R.id.ed_confirm_password, R.string.warning_confirm_password_not_match);

        assertEquals(sent, backend.requests().size());
    }

    @Test
    public void registerWithTakenEmailStaysOnForm() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = register(activity, "Ann", "pass1");

        fillRegister(activity, "Bea", "Smith", email, "other", "other");
        click(activity, R.id.sign_in);
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);

        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("/api/User/UserRegistration") && r.contains(email)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // --- job 6: forgot password ---

    @Test
    public void forgotPasswordForRegisteredEmailConfirmsAndCloses() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        String email = register(activity, "Ann", "pass1");

        type(activity, R.id.ed_email, email);
        click(activity, R.id.send_email);
        waitFor(activity::isFinishing);

        assertEquals("sucess", ShadowToast.getTextOfLatestToast());
        assertTrue(lastRequest().endsWith("/api/User/PutForgotPassword?userEmail=" + email));
    }

    @Test
    public void forgotPasswordRefusesInvalidEmailAndReportsUnknownOne() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        int sent = backend.requests().size();

        type(activity, R.id.ed_email, "nobody@");
        click(activity, R.id.send_email);
        assertError(activity, R.id.ed_email, R.string.warning_invalid_email);
        assertEquals(sent, backend.requests().size());

        type(activity, R.id.ed_email, newEmail());
        click(activity, R.id.send_email);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No user is registered with this email.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    // --- job 7: Facebook ---

    @Test
    public void facebookSignInIsAcceptedByBackendSocialCheck() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = register(login, "Ann", "pass1");
        System.setProperty("social.id", "fb-42");
        System.setProperty("social.email", email);
        System.setProperty("social.name", "Ann Lee");

        click(login, R.id.fb_login);
        waitFor(login::isFinishing);

        assertTrue(backend.requests().contains("POST https://backend.example/api/UserQuery/CheckUserLogin?UserName="
                + email + "&socialMediaType=facebook&socialMediaUId=fb-42"));
        assertSessionSaved(login, email);
    }

    @Test
    public void facebookSignInWithoutAccountSaysSomethingWentWrong() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.fb_login);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    // --- job 8: LinkedIn ---

    @Test
    public void linkedInCallbackLeadsToBackendSocialCheck() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = register(login, "Ann", "pass1");
        System.setProperty("social.id", "li-7");
        System.setProperty("social.email", email);

        click(login, R.id.li_login);
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof LinkedinDialog) dialog = shown;
        }
        assertTrue(dialog.isShowing());
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
        waitFor(login::isFinishing);

        assertTrue(backend.requests().contains("POST https://backend.example/api/UserQuery/CheckUserLogin?UserName="
                + email + "&socialMediaType=linkedin&socialMediaUId=li-7"));
        assertSessionSaved(login, email);
    }

    @Test
    public void linkedInWithoutAccountClosesDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.li_login);
        waitFor(() -> !ShadowDialog.getShownDialogs().get(0).isShowing());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressBar).getVisibility());
        assertFalse(login.isFinishing());
    }

    // --- helpers ---

    /** The social sign-in saved the user's session, so the settings call that needs it was answered. */
    private static void assertSessionSaved(Activity activity, String email) {
        SharedPreferences prefs = prefs(activity);
        assertFalse(prefs.getString("session_key", "").isEmpty());
        assertFalse(prefs.getString("user_id", "").isEmpty());
        assertEquals(email, prefs.getString("user_email", null));
        assertEquals("Ann", prefs.getString("firstname", null));
        assertEquals("2", prefs.getString("Curriculum", null));
    }

    private static int emails;

    private static String newEmail() {
        return "acc" + (++emails) + "." + System.nanoTime() + "@test.example";
    }

    private static String register(Activity activity, String firstName, String password) throws Exception {
        String email = newEmail();
        assertEquals("sucess", DataManager.getInstance(activity).userRegister(email, firstName, "Lee", password, activity));
        return email;
    }

    private String lastRequest() {
        return backend.requests().get(backend.requests().size() - 1);
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("Digitalis_Perfs", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fillRegister(Activity activity, String first, String last, String email, String pw, String confirm) {
        type(activity, R.id.ed_firstname, first);
        type(activity, R.id.ed_lastname, last);
        type(activity, R.id.ed_emailaddress, email);
        type(activity, R.id.ed_password, pw);
        type(activity, R.id.ed_confirm_password, confirm);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertError(Activity activity, int id, int message) {
        EditText field = (EditText) activity.findViewById(id);
        assertEquals(activity.getString(message), String.valueOf(field.getError()));
        field.setError(null);
    }

    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
