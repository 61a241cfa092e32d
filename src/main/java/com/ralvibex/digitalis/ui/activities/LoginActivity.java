/*
 * Signs a user in by email and password, or through Facebook or LinkedIn, then closes itself once
 * the server accepts the login. Each path ends in one of two AsyncTasks, loginUser or
 * loginWithSocialMedia, which call DataManager off the UI thread. Both tasks handle the result the
 * same way: on "sucess" they load user settings and finish, and on anything else they show a
 * toast. The progress bar pw is shown when a login starts and hidden on each ending path. Facebook
 * profile data is fetched on a plain Thread and handed back to the UI thread before the server
 * login starts.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.dialogs.LinkedinDialog;
import com.ralvibex.digitalis.utils.CommonUtils;
import com.ralvibex.digitalis.utils.SocialAuthUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText userNameEd;
	private EditText passwordEd;
	private TextView forgotPwBtn;
	private TextView registerBtn;
	/**
	 * Shared by every login path. Each callback and task that ends a path, successful or not, sets
	 * it back to INVISIBLE.
	 */
	public ProgressBar pw;
	private Button loginBtn;
	private Button fbLogin;
	private Facebook facebook;
	private Button liLogin;
	private Button newsAndJournals;

	private AsyncFacebookRunner mAsyncRunner;

	/**
	 * Built once per activity from the consumer key and secret. onVerify builds its API client
	 * with this factory, but takes the access token from the dialog's own oAuthService and request
	 * token.
	 */
	final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory
			.getInstance().createLinkedInOAuthService(
					SocialAuthUtils.LINKEDIN_CONSUMER_KEY,
					SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);
	final LinkedInApiClientFactory factory = LinkedInApiClientFactory
			.newInstance(SocialAuthUtils.LINKEDIN_CONSUMER_KEY,
					SocialAuthUtils.LINKEDIN_CONSUMER_SECRET);

	/**
	 * LinkedIn session state. onVerify sets accessToken and client.
	 */
	LinkedInRequestToken liToken;
	LinkedInAccessToken accessToken = null;
	LinkedInApiClient client;

	/**
	 * The background thread in getProfileInformation writes these, and a runOnUiThread runnable
	 * reads them afterwards, so the writes always come before the read.
	 */
	String mUserId;
	String mUserToken;
	String mUserName;
	String mUserEmail;

	public final static String OAUTH_CALLBACK_HOST = "litestcalback";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginview);

		// permitAll lifts StrictMode's checks on this thread, so blocking network calls made on
		// the UI thread, such as the LinkedIn token exchange, are not rejected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must exist before initView, because the fbLogin handler calls facebook.isSessionValid.
		facebook = new Facebook(SocialAuthUtils.FACEBOOK_APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		initView();

	}

	private void initView() {

		forgotPwBtn = (TextView) findViewById(R.id.forgot_pw);
		registerBtn = (TextView) findViewById(R.id.register);
		loginBtn = (Button) findViewById(R.id.login_btn);
		fbLogin = (Button) findViewById(R.id.fb_login);
		liLogin = (Button) findViewById(R.id.li_login);
		newsAndJournals = (Button)findViewById(R.id.btn_newsAndJournals);

		userNameEd = (EditText) findViewById(R.id.ed_email);
		passwordEd = (EditText) findViewById(R.id.ed_password);
		pw = (ProgressBar) findViewById(R.id.progressBar);
		// Hidden until a login actually starts.
		pw.setVisibility(View.INVISIBLE);

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// toggleSoftInput flips the keyboard's current state rather than only hiding it.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

				// The progress bar and the task start only after validation passes, so invalid
				// input leaves the screen idle with an error on the field.
				if (validateInputs()) {
					pw.setVisibility(View.VISIBLE);

					// Order matters: doInBackground reads params[0] as the email and params[1] as
					// the password.
					String data[] = { userNameEd.getText().toString(),
							passwordEd.getText().toString() };
					new loginUser().execute(data);
				}

			}
		});

		forgotPwBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						ForgotPasswordActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		fbLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginFacebook();
			}
		});

		liLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 linkedInLogin();

			}
		});
		
		newsAndJournals.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, NewsAndJournals.class);
				startActivity(intent);
			}
			
		});

	}

	public boolean validateInputs() {
		boolean validate = false;
		boolean emailValid = CommonUtils.isValidEmail(userNameEd.getText()
				.toString(), userNameEd, LoginActivity.this);

		if (emailValid) {
			if (passwordEd.getText().toString().length() == 0) {
				passwordEd.setError(getResources().getString(
						R.string.warning_enter_password));
			} else {
				validate = true;
			}

		}

		return validate;
	}

	private void linkedInLogin() {
		
		// Shown before the dialog opens. The cancel listener below hides it again if the user
		// backs out.
		pw.setVisibility(View.VISIBLE);
		
		// This ProgressDialog is handed to LinkedinDialog and shown at the end of this method as a
		// cancelable "Loading..." box.
		ProgressDialog prg = new ProgressDialog(LoginActivity.this);

		final LinkedinDialog linkedinDialog = new LinkedinDialog(
				LoginActivity.this, prg);

		linkedinDialog.show();

		linkedinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					pw.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {

				}

			}
		});

		// Swaps the verifier for an access token using the dialog's request token. If that fails,
		// the progress bar is hidden and no server login starts.
		linkedinDialog.setVerifierListener(new LinkedinDialog.OnVerifyListener() {

			@Override
			public void onVerify(String verifier) {
				Person profile = null;
				try {
					Log.i("LinkedinSample", "verifier: " + verifier);

					accessToken = linkedinDialog.oAuthService
							.getOAuthAccessToken(linkedinDialog.liToken,
									verifier);
					linkedinDialog.factory.createLinkedInApiClient(accessToken);
					client = factory
							.createLinkedInApiClient(accessToken);
				} catch (Exception e) {
					pw.setVisibility(View.INVISIBLE);
					return;
				}
				// Asks only for the listed profile fields. A NullPointerException from this call
				// leaves profile as null.
				try {
					profile = client
							.getProfileForCurrentUser(EnumSet
									.of(ProfileField.ID,
											ProfileField.FIRST_NAME,
											ProfileField.EMAIL_ADDRESS,
											ProfileField.LAST_NAME,
											ProfileField.HEADLINE,
											ProfileField.INDUSTRY,
											ProfileField.PICTURE_URL,
											ProfileField.DATE_OF_BIRTH,
											ProfileField.LOCATION_NAME,
											ProfileField.MAIN_ADDRESS,
											ProfileField.LOCATION_COUNTRY));
				} catch (NullPointerException ex) {
					profile = null;
				}
				client.getProfileForCurrentUser();

				// Order matches userLoginSocialMedia's parameters: email, a provider label, then
				// the provider's user id.
				String data[] = { profile.getEmailAddress(), "linkedin", profile.getId() };
				new loginWithSocialMedia().execute(data);
				linkedinDialog.dismiss();

			}
		});

		// Shown only after both listeners are registered on the dialog.
		prg.setMessage("Loading...");
		prg.setCancelable(true);
		prg.show();

	}

	private void loginFacebook() {
		// Without a valid session, authorization runs first and LoginDialogListener continues the
		// flow. With a session, the profile is fetched right away on a new thread, because
		// facebook.request blocks on the network.
		if (!facebook.isSessionValid()) {
			facebook.authorize(this, new String[] { "email", "publish_stream",
					"read_stream" }, new LoginDialogListener());
		} else {
			pw.setVisibility(View.INVISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					getProfileInformation();

				}
			}).start();
		}

	}

	/**
	 * Runs on a background thread. On any of the caught exceptions the stack trace is printed, and
	 * no server login is started.
	 */
	public void getProfileInformation() {
		try {
			JSONObject profile;
			String response = facebook.request("me");
			profile = Util.parseJson(response);
			Log.e("Profile", profile + "");
			mUserId = profile.getString("id");
			mUserToken = facebook.getAccessToken();
			mUserName = profile.getString("name");
			// getString throws JSONException when a key such as "email" is absent. That is caught
			// below, so no login task runs.
			mUserEmail = profile.getString("email");

			// AsyncTask has to be executed from the UI thread, so the task start moves back there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					String data[] = { mUserEmail, "facebook", mUserId };
					new loginWithSocialMedia().execute(data);

				}
			});

		} catch (FacebookError e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success, the same background profile fetch as for an existing session is started. A
	 * Facebook error, a dialog error and a cancel all show the same toast and hide the progress
	 * bar.
	 */
	private class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			pw.setVisibility(View.INVISIBLE);
			try {

				new Thread(new Runnable() {

					@Override
					public void run() {
						getProfileInformation();

					}
				}).start();

			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, e.toString(),
						Toast.LENGTH_SHORT).show();
				pw.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Toast.makeText(LoginActivity.this,
					"Something went wrong. Please try again.",
					Toast.LENGTH_LONG).show();
			pw.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(LoginActivity.this,
					"Something went wrong. Please try again.",
					Toast.LENGTH_LONG).show();
			pw.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					"Something went wrong. Please try again.",
					Toast.LENGTH_LONG).show();
			pw.setVisibility(View.INVISIBLE);
		}
	}

	// Back only hides the progress indicator; the activity stays open.
	@Override
	public void onBackPressed() {

		try {
			pw.setVisibility(View.INVISIBLE);
		} catch (Exception ex) {

		}

	}

	/**
	 * params[0] is the email and params[1] the password. Any exception from DataManager turns into
	 * a null result.
	 */
	public class loginUser extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {

				res = DataManager.getInstance(getApplicationContext())
						.userLogin(params[0], params[1], LoginActivity.this);
			} catch (Exception e) {
				e.getMessage();
				res = null;
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pw.setVisibility(View.INVISIBLE);
			// There are three outcomes. Null shows "Authentication Failed". "sucess" loads the
			// user settings and closes the screen. Any other string is shown as-is in a toast.
			if (result == null) {
				try {
					Toast.makeText(LoginActivity.this, "Authentication Failed",
							Toast.LENGTH_LONG).show();
					return;
				} catch (Exception ex) {

				}
			} else if (result != null && result.equals("sucess")) {
				DataManager.getInstance(getApplicationContext()).getUserSetting(LoginActivity.this);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return;

			}

			Toast.makeText(LoginActivity.this, result, Toast.LENGTH_LONG)
					.show();

		}
	}
	
/**
 * Takes email, provider label and provider id in that order. It treats the result the same way as
 * loginUser.
 */
public class loginWithSocialMedia extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {

				res = DataManager.getInstance(getApplicationContext())
						.userLoginSocialMedia(params[0], params[1], params[2], LoginActivity.this);
			} catch (Exception e) {
				e.getMessage();
				res = null;
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pw.setVisibility(View.INVISIBLE);
			if (result == null) {
				try {
					Toast.makeText(LoginActivity.this, "Authentication Failed",
							Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}
			// result is non-null here, because the null case returned above.
			if (!result.equals(null) && result.equals("sucess")) {
				DataManager.getInstance(getApplicationContext()).getUserSetting(LoginActivity.this);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return;
			}

			Toast.makeText(LoginActivity.this, result, Toast.LENGTH_LONG)
					.show();

		}
	}

}
