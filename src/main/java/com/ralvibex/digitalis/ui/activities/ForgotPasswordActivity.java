/*
 * Password-reset screen: the button checks the typed email with CommonUtils, starts the spinning
 * ProgressWheel and runs forgotUser, which calls DataManager.forgotPW off the main thread.
 * onPostExecute stops and hides the wheel, then shows a toast. A null result shows the error
 * string, "sucess" shows that text and closes the screen, and any other text is shown as returned.
 * Both the back press and the finish after success use the push-right animation.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.utils.CommonUtils;

public class ForgotPasswordActivity extends Activity {

	Button sendEmail;
	EditText email;
	public ProgressWheel progressWheel;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void initView() {
		email = (EditText)findViewById(R.id.ed_email);
		sendEmail = (Button)findViewById(R.id.send_email);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
		progressWheel.setVisibility(View.INVISIBLE);
		
		sendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		        // toggleSoftInput flips the keyboard state, so it hides an open keyboard but would
		        // open a closed one.
		        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				if(CommonUtils.isValidEmail(email.getText().toString(), email, ForgotPasswordActivity.this)){
					progressWheel.setVisibility(View.VISIBLE);
					// The count is reset before spinning so each request starts the wheel from the
					// same state.
					progressWheel.resetCount();
					progressWheel.spin();
					new forgotUser().execute(email.getText().toString());
				}
			}
		});
	}

	public class forgotUser extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String data = null;
			try {
				data = DataManager.getInstance(
						ForgotPasswordActivity.this.getApplicationContext()).forgotPW(
						params[0], ForgotPasswordActivity.this);
			} catch (Exception e) {
				data = null;
				e.getMessage();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			progressWheel.resetCount();
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.INVISIBLE);
			// A null result means the request threw or returned nothing; the toast is shown and
			// the method returns before the string checks below.
			if (result == null) {
				try {
					Toast.makeText(ForgotPasswordActivity.this, getResources().getString(
							R.string.send_pw_error), Toast.LENGTH_LONG).show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only the exact string "sucess" counts as success; the toast shows that literal text
			// and the screen closes.
			if (!result.equals(null) && result.equals("sucess")) {
				Toast.makeText(ForgotPasswordActivity.this, result, Toast.LENGTH_LONG).show();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return;
			}
			// Any other non-null result is the server's message, shown as it came.
			Toast.makeText(ForgotPasswordActivity.this, result, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.forot_pw);
		initView();
	}
}
