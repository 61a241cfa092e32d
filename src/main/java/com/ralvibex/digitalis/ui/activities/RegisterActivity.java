/*
 * Registers a new user from a five-field form. The click handler clears old errors, validates the
 * form, shows the progress bar and starts registerUser with the form values. registerUser calls
 * DataManager to register and then log in off the UI thread. On the UI thread it then hides the
 * progress bar and either warns about the network or opens MainSlidingActivity. The progress bar
 * pw is shared between the click handler and the task.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.utils.CommonUtils;

/**
 * Register User
 *
 */
public class RegisterActivity extends Activity {
	EditText firstName;
	EditText lastName;
	EditText emailAddress, password, confirmPassword;

	// button
	Button signIn;

	public class registerUser extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {

			String sucess = null;

            try {

                DataManager dataObj = DataManager.getInstance(getApplicationContext());
                // The params indexes follow the array built in the click handler: 0 email, 1 first
                // name, 2 last name, 3 password. Login reuses 0 and 3. Its result is not kept. An
                // exception from either call, including a failed login after a successful
                // register, turns the result into null.
                sucess = dataObj.userRegister(params[0], params[1], params[2],params[3],RegisterActivity.this);
                dataObj.userLogin(params[0], params[3],RegisterActivity.this);
            } catch (Exception ex) { sucess = null; }

			        return sucess;
		}

		protected void onPostExecute(String sucess) {
			pw.setVisibility(View.INVISIBLE);
            // A null result shows the not-connected warning. A non-null result other than the
            // success string below only hides the progress bar and leaves the form open.
            if (sucess == null) {
                try {
                    Toast.makeText(RegisterActivity.this,
                            getResources().getString(R.string.warning_not_connected_to_network),
                            Toast.LENGTH_LONG).show();
                } catch (Exception ex) { }

            }
            else if (!sucess.equals(null) && sucess.equals("sucess"))
            {

                    Intent intent = new Intent(RegisterActivity.this,
                            MainSlidingActivity.class);
                    // CLEAR_TOP closes any activities above an existing MainSlidingActivity in the
                    // task, so this form is not left above the main screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
		}
	}

	/**
	 * Clear error
	 */
	private void clearErrors() {
		firstName.setError(null);
		lastName.setError(null);
		emailAddress.setError(null);
		password.setError(null);
		confirmPassword.setError(null);
	}

    /**
     * Creating instance
     */
	private void initView() {
		firstName = (EditText) findViewById(R.id.ed_firstname);
		lastName = (EditText) findViewById(R.id.ed_lastname);
		emailAddress = (EditText) findViewById(R.id.ed_emailaddress);
		password = (EditText) findViewById(R.id.ed_password);
		confirmPassword = (EditText) findViewById(R.id.ed_confirm_password);
		signIn = (Button) findViewById(R.id.sign_in);

        pw = (ProgressBar) findViewById(R.id.progressBar);
        pw.setVisibility(View.INVISIBLE);

        //  set click event for sign-in button
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validateFields marks at most one field per call, so earlier marks are removed
                // first, or a corrected field would keep its error.
                clearErrors();

                // validating fields
                if (validateFields()) {
                   pw.setVisibility(View.VISIBLE);
                    // go for registering user
                    String data[] = { emailAddress.getText().toString(),
                            firstName.getText().toString(),
                            lastName.getText().toString(),
                            password.getText().toString()};

                    // The array order must match the params indexes read in doInBackground.
                    new registerUser().execute(data);
                }
            }
        });
	}
    public ProgressBar pw;

	/**
	 * Validating fields
	 */
	private boolean validateFields() {

		// Checks run in a fixed order and stop at the first failure, which alone gets an error.
		// With the first name set but the last name and password empty, only the last name is
		// marked and false is returned. The email check is done by CommonUtils, which is passed
		// the field. The password match is tested only after the email passes.
		boolean sucess = false;

		if (firstName.getText().toString().length() == 0) {
			firstName.setError(getResources().getString(
					R.string.warning_first_name));
		} else if (lastName.getText().toString().length() == 0) {
			lastName.setError(getResources().getString(
					R.string.warning_last_name));
		}else if (password.getText().toString().length() == 0) {
			password.setError(getResources().getString(
					R.string.warning_enter_password));
		}else if (confirmPassword.getText().toString().length() == 0) {
			confirmPassword.setError(getResources().getString(
					R.string.warning_confirm_password_empty));
		} else if (!CommonUtils.isValidEmail(emailAddress.getText().toString(), emailAddress,
				this)) {

		} else {

			if (!password.getText().toString()
					.equals(confirmPassword.getText().toString())) {
				confirmPassword.setError(getResources().getString(
						R.string.warning_confirm_password_not_match));

			} else {
				sucess = true;
			}

		}
		return sucess;
	}
    @Override
    public void onBackPressed() {

        super.onBackPressed();
           overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, or its findViewById calls return null.
		setContentView(R.layout.registerview);
		initView();
	}
}
