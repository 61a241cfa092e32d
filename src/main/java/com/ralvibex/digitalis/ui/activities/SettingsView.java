/*
 * Shows and saves the user's settings screen. onCreateView disables the view and starts loadView
 * to download curriculums. When the download ends, the view, the curriculum button and the save
 * button are enabled again. onActivityCreated loads the saved curriculum and both toggles from
 * shared preferences. It also wires the dialogs and, on first creation, a Back handler.
 * saveUserSettings writes the preferences, asks DataManager to update the user's settings and
 * passes the clicked view's id to the host through Callbacks. The static curriculumList and
 * CurrculumSelectDialogPopup.selectedCurriculum are shared with the curriculum dialog.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.Curriculum;
import com.ralvibex.digitalis.ui.dialogs.CurrculumSelectDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.DataUrlDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.WeeklyRemindarPopup;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.io.IOException;

import org.json.JSONException;

/**
 * Settingview or Additional screen
 *
 */
public class SettingsView extends Fragment {
    View view;
    ToggleButton tbImpact;
    ToggleButton tbwr;
    Button save;
    // Download curriculums in background, then enable the screen
    public class loadView extends AsyncTask<String, Void, String> {
        /**
         * Every exception is swallowed and an empty string is returned, so onPostExecute unlocks
         * the screen even when the download fails.
         */
        protected String doInBackground(String... params) {
            String sucess = "";
            try {

                DataManager dataObj = DataManager.getInstance(getActivity());

                dataObj.downloadCurriculums( getActivity());


            } catch (IOException ex) {

            } catch (JSONException ex) {

            } catch (Exception ex) {

            }  return sucess;
        }
        protected void onPostExecute(String sucess) {
            pw.setVisibility(View.INVISIBLE);
            view.setClickable(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // curriculumList and save are assigned in onActivityCreated, so this needs that method
            // to have run first.
            curriculumList.setEnabled(true);
            save.setEnabled(true);

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);
                    int screenHeight = view.getRootView().getHeight();
                    // The keyboard height is the root view height minus the visible frame height.
                    // For example, a root of 1920 and a visible frame of 1100 give 820 while the
                    // keyboard is shown.
                    int keypadHeight = screenHeight - (r.bottom - r.top);
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    try {
                        float height = keypadHeight;
                        int add = 0;
                        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

                        // These are thresholds per screen density. A density not listed here
                        // leaves add at 0, so only a height of 0 or less counts as hidden.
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

                        // On a high-density screen a height of 110 or less refocuses the view, but
                        // 820 does not. Refocusing lets the root view's Back key listener receive
                        // keys again after the dialog clears its focus. The try also catches
                        // getActivity() returning null once detached.
                        if (height <= add) {
                            // keyboard probably just became hidden
                            view. setFocusableInTouchMode(true);
                            view.requestFocus();
                        }

                    } catch (Exception ex) {}

                }
            });



        }
    }

    /**
     * Static, so it is shared by every instance. It is also the button handed to the curriculum
     * dialog.
     */
    public static Button curriculumList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

             view = inflater.inflate(R.layout.settings_views, null);
        // Touch and focus are blocked until loadView finishes, while the progress bar is shown.
        view.setClickable(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        pw = (ProgressBar) view.findViewById(R.id.progressBar);
        pw.setVisibility(View.VISIBLE);
        loadView logUser = new loadView();
        logUser.execute("");

        // From here on, StrictMode thread checks are lifted for the main thread, so later disk or
        // network access on it is not flagged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        return view;
    }

    public void saveUserSettings(View v)
    {

        try {

            // Each write has its own try so that one failure does not stop the rest. If no
            // curriculum is chosen, selectedCurriculum is null: the exception is caught,
            // "Curriculum" keeps its old value and the toggles are still saved.
            CommonUtils.saveInSharedPreference("Curriculum", String.valueOf(CurrculumSelectDialogPopup.selectedCurriculum.getId()), getActivity());

        }  catch (Exception ex) {}

        try {

            if (tbImpact.isChecked()) {

                // "1" means on and "0" off. onActivityCreated reads the values back the same way,
                // with any value other than "0" counting as on.
                CommonUtils.saveInSharedPreference("ImpactFactor", "1", getActivity());
            }else
            {
                CommonUtils.saveInSharedPreference("ImpactFactor", "0", getActivity());
            }
        }  catch (Exception ex) {}

        try {

            if (tbwr.isChecked()) {

                CommonUtils.saveInSharedPreference("WeeklyReminder", "1", getActivity());
            }else
            {
                CommonUtils.saveInSharedPreference("WeeklyReminder", "0", getActivity());
            }



        }  catch (Exception ex) {}


        DataManager dm = DataManager.getInstance(getActivity());
        dm.updateUserSettings(getActivity());


// The host receives the id of the passed view. The Back dialog passes the save button, so it sends
// the same id as a tap on save.
mCallbacks.onSetOnClick(v.getId());
    }
    public  ProgressBar pw;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        MainSlidingActivity mainact = (MainSlidingActivity) getActivity();
        mainact.getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + "SETTINGS" + "</font>"));

        curriculumList = (Button) view.findViewById(R.id.curriculumList);

                        // The button stays disabled until loadView's onPostExecute enables it.
                        curriculumList.setEnabled(false);





        curriculumList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CurrculumSelectDialogPopup fDialog
                        = new CurrculumSelectDialogPopup(getActivity(), curriculumList);
                // This uses the framework fragment manager, not the support one used by remove().
                fDialog.show(getActivity().getFragmentManager(), "dialog");
            }
        });

        final String curId = CommonUtils.getFromSharedPreference("Curriculum", "0",
                getActivity());

        // "0" is the default and means no curriculum was saved. If the lookup throws or returns
        // null, the caught exception leaves the button with its layout text.
        if (!curId.equals("0")) {

            try {

                DataManager dm = DataManager.getInstance(getActivity());

              Curriculum  selectedCurriculum = dm.getCurriculum(curId);
                try {

                    CurrculumSelectDialogPopup.selectedCurriculum = selectedCurriculum;


                } catch (Exception ex) {}

                curriculumList.setText(selectedCurriculum.getTitle());



            } catch (Exception ex) {}

        }
        else
        {

            curriculumList.setText("Tap here for curriculum list");

        }

         tbImpact = (ToggleButton) view.findViewById(R.id.toggleButton2);

        String fav = CommonUtils.getFromSharedPreference("ImpactFactor", "0",
                getActivity());

        if(fav.equals("0"))
        {
            tbImpact.setChecked(false);
        }else
        {
            tbImpact.setChecked(true);
        }

         tbwr = (ToggleButton) view.findViewById(R.id.toggleButton1);
        fav = CommonUtils.getFromSharedPreference("WeeklyReminder", "0",
                getActivity());

        if(fav.equals("0"))
        {
            tbwr.setChecked(false);
        }else
        {
            tbwr.setChecked(true);
        }

        // The listener is attached after the saved state is applied, so loading an "on" value does
        // not open the reminder dialog. Only switching on shows it. Switching off takes effect
        // when settings are saved.
        tbwr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // show dialog
                    WeeklyRemindarPopup wClass  = new   WeeklyRemindarPopup(getActivity());
                    wClass.show();
                }
            }
        });

        Button termsConditions = (Button) view.findViewById(R.id.btnTermsConditions);

        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DataUrlDialogPopup dataU = new DataUrlDialogPopup(getActivity(),"http://app-vendor.example/mobile-terms-and-conditions");
                dataU.show();
            }
        });

        Button help = (Button) view.findViewById(R.id.btnHelp);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DataUrlDialogPopup dataU = new DataUrlDialogPopup(getActivity(),"http://app-vendor.example/mobile-help");
                dataU.show();
            }
        });

        Button userProfile = (Button) view.findViewById(R.id.userProfile);
        userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onSetOnClick(view.getId());
            }
        });

         save = (Button) view.findViewById(R.id.save);
        // Disabled until the curriculum download in loadView ends.
        save.setEnabled(false);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserSettings(v);
            }
        });



        // The Back handler is installed only on first creation. After a restore, Back gets the
        // default handling.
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


                    // The dialog opens only on the key-down, so one press shows one dialog.
                    // Because it cannot be cancelled, the user must choose. YES saves and notifies
                    // the host but does not pop the fragment. NO pops it without saving.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setMessage("Would you like to save changes?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        // save settings
                                        saveUserSettings(view.findViewById(R.id.save));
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
                        // The view gets focus back from the global layout listener on a layout
                        // pass where the keyboard height is at or below the density threshold.
                        view.clearFocus();
                    }

                    // Back is consumed, on its down and its up, so only the YES and NO answers leave
                    // the screen.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }



    }

    /**
     * This starts as the no-op sCallbacks, so calls made before attach or after detach do nothing.
     */
    private Callbacks mCallbacks = sCallbacks;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onSetOnClick(int i);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onSetOnClick(int i) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Attaching to a host that does not implement Callbacks fails immediately rather than
            // later, when a button is clicked.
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
        // A callback set here is replaced by the next onAttach or onDetach.
        this.mCallbacks = mCallbacks;
    }
    public void remove() {
                // This needs an attached activity, or getActivity() is null. It pops the top entry
                // of the support back stack.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();

    }

}
