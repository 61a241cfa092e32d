/*
 * Runs the first half of a LinkedIn OAuth sign-in inside a dialog. onCreate builds the WebView,
 * the OAuth service and the API factory, then starts RequestTokenTask, whose onPostExecute either
 * loads the authorization page or cancels the dialog. The three public static fields hold the
 * values of the most recently created dialog. liToken is set only when the task finishes. The
 * caller's progressDialog is dismissed here, either on failure or whenever a page finishes
 * loading.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvibex.digitalis.ui.activities.LoginActivity;
import com.ralvibex.digitalis.utils.SocialAuthUtils;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

/**
 * LinkedIn sign-in page in a WebView. It gets a request token for the app's callback URL, shows
 * the token's authorization page, and once the page sends the WebView to the callback host it
 * hands the oauth_verifier to the listener. The token stays in liToken for the caller's access
 * token exchange.
 */
public class LinkedinDialog extends Dialog {

    /**
     * Sent when the request token is asked for. Only its host is compared later, in
     * CallbackWebViewClient, and the scheme is not checked there.
     */
    public static final String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://" + LoginActivity.OAUTH_CALLBACK_HOST;

    public static LinkedInOAuthService oAuthService;
    public static LinkedInApiClientFactory factory;
    public static LinkedInRequestToken liToken;

    public interface OnVerifyListener {
        /**
         * verifier is null when the callback URL has no oauth_verifier parameter, because
         * Uri.getQueryParameter returns null for a missing key.
         */
        void onVerify(String verifier);
    }

    private final ProgressDialog progressDialog;
    private OnVerifyListener verifierListener;
    private WebView webView;

    public LinkedinDialog(Context context, ProgressDialog progressDialog) {
        super(context);
        this.progressDialog = progressDialog;
    }

    public void setVerifierListener(OnVerifyListener listener) {
        this.verifierListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of the content being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Installed before any URL is loaded, so the callback redirect is caught rather than
        // opened as a page.
        webView.setWebViewClient(new CallbackWebViewClient());
        setContentView(webView);

        oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
                SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        factory = LinkedInApiClientFactory.newInstance(
                SocialAuthUtils.LINKEDIN_CONSUMER_KEY, SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
        new RequestTokenTask().execute();
    }

    /**
     * Asks for the request token off the main thread; without a token the dialog cancels.
     */
    private class RequestTokenTask extends AsyncTask<Void, Void, LinkedInRequestToken> {
        @Override
        protected LinkedInRequestToken doInBackground(Void... params) {
            try {
                // A network call, so it runs in doInBackground. Any exception becomes a null
                // result, which onPostExecute treats as failure.
                return oAuthService.getOAuthRequestToken(OAUTH_CALLBACK_URL);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(LinkedInRequestToken token) {
            // Stored even when null, so a failed attempt replaces a token left by an earlier
            // dialog.
            liToken = token;
            if (token == null) {
                progressDialog.dismiss();
                LinkedinDialog.this.cancel();
                return;
            }
            webView.loadUrl(token.getAuthorizationUrl());
        }
    }

    private class CallbackWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Any URL whose host equals the callback host counts, whatever its scheme or path.
            // Returning true stops the WebView from loading it.
            if (LoginActivity.OAUTH_CALLBACK_HOST.equals(uri.getHost())) {
                String verifier = uri.getQueryParameter("oauth_verifier");
                if (verifierListener != null) {
                    verifierListener.onVerify(verifier);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page, so the progress dialog closes once the authorization page has
            // shown.
            progressDialog.dismiss();
        }
    }
}
