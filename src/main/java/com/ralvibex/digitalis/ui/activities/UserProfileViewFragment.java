/*
 * Edits the user's profile, stored as shared preference values. onCreateView fills the fields from
 * preferences and wires the profession and year pickers and the save button. It also adds a layout
 * listener that refocuses the root view when the keyboard hides. On first creation,
 * onActivityCreated installs a Back handler that asks whether to save. saveUserProfile writes the
 * fields back and, when the two passwords match, reports onSaveClick to the host through
 * Callbacks.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.ui.dialogs.ProfessionListDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.YearListDialogPopup;
import com.ralvibex.digitalis.utils.CommonUtils;

/**
 * User Profile View 
 * 
 * 
 */
public class UserProfileViewFragment extends Fragment {

	View view;
	EditText fname;
	EditText town;
	EditText profRegNo;
	EditText institute;
	EditText cPassword;
	EditText country;
	EditText password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.user_profile_view, null);
		MainSlidingActivity mainact = (MainSlidingActivity) getActivity();
		mainact.getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "USER PROFILE" + "</font>"));
		// The fullscreen flag is set on the host activity's window, not just on this fragment.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set profession list

		professionList = (Button) view.findViewById(R.id.professionList);
		professionList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ProfessionListDialogPopup fDialog
						= new ProfessionListDialogPopup(getActivity());
				fDialog.show();

			}
		});

		// The year button is passed to its dialog, while the profession dialog receives only the
		// activity.
		gradYear = (Button) view.findViewById(R.id.yearList);
		gradYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				YearListDialogPopup fDialog
						= new YearListDialogPopup(getActivity(), gradYear);
				fDialog.show();


			}

		});

		professionList.setText(CommonUtils.getFromSharedPreference("profession", "",
				getActivity()));

		fname = (EditText) view.findViewById(R.id.fname);
		fname.setText(CommonUtils.getFromSharedPreference("firstname", "",
				getActivity()));

		profRegNo = (EditText) view.findViewById(R.id.pRegNo);
		profRegNo.setText(CommonUtils.getFromSharedPreference("gmc_no", "",
				getActivity()));

		institute = (EditText) view.findViewById(R.id.institute);
		institute.setText(CommonUtils.getFromSharedPreference("institution", "",
				getActivity()));

		if (!CommonUtils.getFromSharedPreference("graduation_year", "",
				getActivity()).equals(null))
			gradYear.setText(CommonUtils.getFromSharedPreference("graduation_year", "",
					getActivity()));

		town = (EditText) view.findViewById(R.id.town);
		town.setText(CommonUtils.getFromSharedPreference("town", "",
				getActivity()));

		country = (EditText) view.findViewById(R.id.country);
		country.setText(CommonUtils.getFromSharedPreference("country", "",
				getActivity()));

		password = (EditText) view.findViewById(R.id.password);
		password.setText(CommonUtils.getFromSharedPreference("password", "",
				getActivity()));

		// Both password fields start with the same stored value, so saving without touching them
		// passes the match check.
		cPassword = (EditText) view.findViewById(R.id.cPassword);
		cPassword.setText(CommonUtils.getFromSharedPreference("password", "",
				getActivity()));

		Button save = (Button) view.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                    saveUserProfile();
			}
		});

// This uses the same keyboard check as the settings screen. On a medium-density screen, a height
// of 60 is at most 75, so the view is refocused. A height of 700 is above it, so nothing happens.
// A density not listed keeps add at 0. Refocusing lets the Back key listener set in
// onActivityCreated receive keys after the dialog clears focus. Exceptions, including a null
// getActivity(), are ignored.
view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();
        int keypadHeight = screenHeight - (r.bottom - r.top);
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        try {
            float height = keypadHeight;
int add = 0;
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    add = 50;
                break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    add = 75;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    add = 75;
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    add = 110;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    add = 165;
                    break;

            }






            if (height <=  add) {
                // keyboard probably just became hidden
                view. setFocusableInTouchMode(true);
                view.requestFocus();
            }

        } catch (Exception ex) {}

    }
});

			return view;
	}

    /**
     * Static, so they are shared by every instance of this fragment.
     */
    public  static Button professionList,gradYear;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Only a fresh creation gets the Back handler. After a restore, Back gets the default
		// handling.
		if (savedInstanceState != null) {
			// re present fragment after back from detail view
			super.onActivityCreated(savedInstanceState);
		}  else {

			super.onActivityCreated(savedInstanceState);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The dialog opens only on the key-down, so one press shows one dialog. NO
					// pops the fragment without saving.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(getActivity())
								.setCancelable(false)
								.setMessage("Would you like to save changes?")
								.setPositiveButton("YES", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// A save goes on through onSaveClick; a refused one keeps
										// the form and its edits.
                                       saveUserProfile();
										try {
											dialog.cancel();
										} catch (Exception ex) {
										}
									}
								})
								.setNegativeButton("NO", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										remove();
										try {
											dialog.cancel();
										} catch (Exception ex) {
										}
									}
								}).show();
						view.clearFocus();
					}
					// Back is consumed, on its down and its up, so only the YES and NO answers
					// leave the form.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});

		}
	}
	public void saveUserProfile()
	{
		// The first name, registration number and institution are written even when the passwords
		// differ. The remaining fields are written only when they match.
		CommonUtils.saveInSharedPreference("firstname", fname.getText()
				.toString(), getActivity());
		CommonUtils.saveInSharedPreference("gmc_no", profRegNo.getText()
				.toString(), getActivity());

		CommonUtils.saveInSharedPreference("institution", institute.getText()
				.toString(), getActivity());

		if (!password.getText().toString()
				.equals(cPassword.getText().toString())) {
			// On a mismatch only cPassword is marked, and onSaveClick is not called.
			cPassword.setError("Password not match");
		} else {

			try {

				CommonUtils.saveInSharedPreference("profession",
						professionList.getText().toString(), getActivity());
			} catch (Exception ex) {
			}





			CommonUtils.saveInSharedPreference("graduation_year", gradYear.getText()
					.toString(), getActivity());

			CommonUtils.saveInSharedPreference("town", town.getText()
					.toString(), getActivity());

			CommonUtils.saveInSharedPreference("country", country.getText()
					.toString(), getActivity());

			CommonUtils.saveInSharedPreference("password", password.getText()
					.toString(), getActivity());

			// The host is notified only after every field has been written.
			mCallbacks.onSaveClick();

		}
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onSaveClick();
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sCallbacks = new Callbacks() {
		@Override
		public void onSaveClick() {
		}
	};

	/**
	 * This starts as the no-op sCallbacks, so a save before attach or after detach notifies
	 * nobody.
	 */
	private Callbacks mCallbacks = sCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Attaching to a host that does not implement Callbacks fails at once.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sCallbacks;
	}

	/**
	 * Set callback method
	 */

	public void setmCallbacks(Callbacks mCallbacks) {
		this.mCallbacks = mCallbacks;
	}

	/**
	 * remove view
	 */
	public void remove() {
			// This needs an attached activity. It pops the top entry of the support back stack,
			// discarding unsaved edits.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();

	}
}
