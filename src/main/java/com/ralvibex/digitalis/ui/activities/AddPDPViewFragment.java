/*
 * Shows a form that creates a new PDP, or edits the one passed in the arguments under "editPdp",
 * and saves it on a background task through DataManager. onCreateView wires the buttons. The date
 * popups fill the From and To buttons, and the curriculum button opens a MultipleSelectDialog
 * whose chosen positions are kept in its static mSelectedItems. The save button and the back-key
 * YES answer check the fields and then call editPDP or createPDP. Those methods copy the form into
 * String fields that CretaPDP reads in doInBackground, so they must run before it executes. The
 * hosting activity must implement Callbacks; it is called for the view-CPDs and good-PDP buttons
 * and after each save attempt.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.CurriculumItem;
import com.ralvibex.digitalis.entities.PDP;
import com.ralvibex.digitalis.ui.dialogs.DateDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.MultipleSelectDialog;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

public class AddPDPViewFragment extends Fragment {

    private PDP editPdp;
    /**
     * Starts as the no-op sCallbacks, so callback calls made before onAttach or after onDetach do
     * nothing.
     */
    private Callbacks mCallbacks = sCallbacks;
    Button CalendarFrom, CalendarTo;

    Button btnCurriculum;
    /**
     * Values copied from the form by createPDP or editPDP and read by CretaPDP. startDate and
     * endDate are also set whenever a date popup reports a date.
     */
    String pdpTitle, pdpRemarks, curriculumId, pdp_status, startDate, endDate, params, strCurriculuItems;
    private EditText editTextNote;
    EditText editTextViewTitle;
    View view;
    /**
     * Curriculum items last loaded by the curriculum button. createPDP indexes into this list with
     * the dialog's selected positions.
     */
    ArrayList<CurriculumItem> dataList;
    private Button save;
    Bundle bundles;
    /**
     * Used for resources, preferences, DataManager calls and toasts. It is set by the constructors
     * and again in onAttach.
     */
    Activity activity;

    public AddPDPViewFragment() {
    }

    public AddPDPViewFragment(Activity activity) {
        // The selection list of MultipleSelectDialog is static, so it is cleared here and a new
        // form starts with no curriculum items chosen.
        MultipleSelectDialog.mSelectedItems = new ArrayList();
        this.activity = activity;
    }

    public AddPDPViewFragment(Bundle b, Activity activity) {
        bundles = b;
        // Kept in the arguments, so a recreated fragment still edits the same PDP.
        setArguments(b);
        this.activity = activity;
    }

    /**
     * Implemented by the hosting activity; onAttach throws IllegalStateException when the activity
     * does not implement it.
     */
    public static interface Callbacks {
        public void onViewCPDsSelected();

        public void onSavePDPSelected();

        void onGoodPDPSelected();
    }

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onViewCPDsSelected() {

        }

        @Override
        public void onSavePDPSelected() {

        }

        @Override
        public void onGoodPDPSelected() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_pdp_view, null);
        final LinearLayout editContainer = (LinearLayout) view.findViewById(R.id.editContainer);
        final Button complete = (Button) view.findViewById(R.id.complete);
        final Button viewCpds = (Button) view.findViewById(R.id.view_cpds);
        // statusChanged is static and shared by every instance, so it is reset for each new view.
        // A toggle made on an earlier form would otherwise send a status change on the next save.
        statusChanged = false;
        bundles = getArguments();
        // In edit mode the edit-only buttons are shown, and the complete button's image follows
        // the PDP's current status.
        if (bundles != null && bundles.containsKey("editPdp")) {
            editContainer.setVisibility(View.VISIBLE);
            editPdp = bundles.getParcelable("editPdp");
            if (editPdp.getPdp_status().equals("25"))
                complete.setBackgroundResource(R.drawable.completed);
            else complete.setBackgroundResource(R.drawable.mark_as_done);
            ((MainSlidingActivity) getActivity()).getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">EDIT PDP</font>"));
        } else {
            // INVISIBLE still keeps the container's space in the layout, unlike GONE.
            editContainer.setVisibility(View.INVISIBLE);
            ((MainSlidingActivity) getActivity()).getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">NEW PDP</font>"));
        }

        // Toggles the status between "25" and "10" on the local PDP only. The new status is sent
        // to DataManager when the form is saved, and only because statusChanged is set.
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editPdp.getPdp_status().equals("25")) {
                    complete.setBackgroundResource(R.drawable.mark_as_done);
                    editPdp.setPdp_status("10");
                } else {
                    complete.setBackgroundResource(R.drawable.completed);
                    editPdp.setPdp_status("25");
                }
                statusChanged = true;
            }
        });
        viewCpds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onViewCPDsSelected();
            }
        });

        Button goodPDP = (Button) view.findViewById(R.id.goodPdp);
        goodPDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onGoodPDPSelected();
            }
        });

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnCurriculum = (Button) view.findViewById(R.id.btnSelectCurriculum);
        btnCurriculum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the items for curriculum "2" on every click and keeps them in dataList,
                // which createPDP later indexes with the dialog's selected positions.
                dataList = DataManager.getInstance(getActivity()).getCurriculumItemsById("2");
                new MultipleSelectDialog(dataList, btnCurriculum).show(getActivity().getFragmentManager(), "dialog");
            }
        });

        CalendarFrom = (Button) view.findViewById(R.id.btnCalFrom);
        CalendarFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialogPopup dateDialogPopup = new DateDialogPopup(getActivity(),
                        CalendarFrom);

                dateDialogPopup.setCalback(new DateDialogPopup.Calback() {
                    @Override
                    public void onDateSelect(String date) {
                        // Takes the date from the button's text, not from the callback argument,
                        // and turns spaces into slashes; a text of "05 Mar 2015" is stored as
                        // "05/Mar/2015".
                        startDate = CalendarFrom.getText().toString().trim().replace(" ", "/");
                    }
                });
                dateDialogPopup.show();
            }
        });


        CalendarTo = (Button) view.findViewById(R.id.btnCalTo);
        CalendarTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialogPopup dateDialogPopup = new DateDialogPopup(getActivity(),
                        CalendarTo);
                dateDialogPopup.setCalback(new DateDialogPopup.Calback() {
                    @Override
                    public void onDateSelect(String date) {
                        endDate = CalendarTo.getText().toString().trim().replace(" ", "/");
                    }
                });
                dateDialogPopup.show();

            }
        });

        editTextViewTitle = (EditText) view.findViewById(R.id.editTextViewTitle);
        editTextNote = (EditText) view.findViewById(R.id.editTextNote);
        save = (Button) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every empty field gets an error mark, but only the To date gates the save. With
                // it filled in, the save runs even when the title or From date is flagged.
                if (editTextViewTitle.getText().toString().trim().equals("")) {
                    editTextViewTitle.setError("PDP title cannot be empty");
                }
                if (CalendarFrom.getText().toString().trim().equals("")) {
                    CalendarFrom.setError("From Date");

                }
                if (CalendarTo.getText().toString().trim().equals("")) {
                    CalendarTo.setError("To Date");
                } else {
                    // An existing editPdp means an update; otherwise a new PDP is created.
                    if (editPdp != null)
                        editPDP();
                    else
                        createPDP();
                }
            }
        });

        // Prefills the form from the PDP being edited. Dates are held as millisecond strings and
        // shown as "dd MMM yyyy"; a value that does not parse leaves its button empty.
        if (editPdp != null) {
            if (editPdp.getTitle() != null)
                editTextViewTitle.setText(editPdp.getTitle());
            if (editPdp.getRemarks() != null)
                editTextNote.setText(editPdp.getRemarks());
            if ((editPdp.getEnd_date()) == null || (editPdp.getEnd_date().equals(null))) {

            } else {
                try {
                    Date date = new Date();
                    date.setTime(Long.parseLong(editPdp.getEnd_date()));
                    CalendarTo.setText(CommonUtils.dateToString(date, "dd MMM yyyy"));
                } catch (NumberFormatException e) {

                }
            }

            if ((editPdp.getStart_date()) == null || (editPdp.getStart_date().equals(null))) {

            } else {
                try {
                    Date date = new Date();
                    date.setTime(Long.parseLong(editPdp.getStart_date()));
                    CalendarFrom.setText(CommonUtils.dateToString(date, "dd MMM yyyy"));
                } catch (NumberFormatException e) {

                }
            }

        }
        // Runs on every layout pass. heightDiff is the root view's height minus the visible window
        // frame's height; for example 800 minus 730 gives 70. When that is at or below the density
        // threshold, the root view takes focus again so its back-key listener keeps receiving
        // keys.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                int screenHeight = view.getRootView().getHeight();
                int heightDiff = screenHeight - (r.bottom - r.top);

                try {
                    int keyboardHeight = 0;
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    // Any density not listed keeps a threshold of 0, so focus is requested only
                    // when heightDiff is 0 or less.
                    switch (dm.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            keyboardHeight = 50;
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            keyboardHeight = 75;
                            break;
                        case DisplayMetrics.DENSITY_TV:
                            keyboardHeight = 75;
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            keyboardHeight = 110;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            keyboardHeight = 165;
                            break;

                    }

                    if (heightDiff <= keyboardHeight) {

                        //soft Keyboard was not visible
                        view.setFocusableInTouchMode(true);

                        view.requestFocus();
                    }
                } catch (Exception e) {

                }
            }
        });
        return view;
    }

    /**
     * Saves on a background thread. It first sends a pending status change, then creates a PDP
     * when editPdp is null or updates it otherwise, and returns DataManager's message. Any
     * exception in the save yields null.
     */
    public class CretaPDP extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            try {
                if (statusChanged)
                    try {
                        // A failing status change is swallowed, and the create or update still
                        // runs.
                        DataManager.getInstance(getActivity()).changePDPStatus(editPdp.getId(), editPdp.getPdp_status(), activity);
                    } catch (Exception e) {

                    }
                if (editPdp == null)
                    return DataManager.getInstance(getActivity()).createPDP(pdpTitle, curriculumId, pdp_status, startDate, endDate, pdpRemarks, AddPDPViewFragment.this.params, strCurriculuItems, activity);
                else
                    return DataManager.getInstance(getActivity()).updatePDP(editPdp.getId(), pdpTitle, curriculumId, pdp_status, startDate, endDate, pdpRemarks, AddPDPViewFragment.this.params, activity);

            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            // A non-null message is reported as saved. Null, from a failed or thrown save, is
            // reported as not saved.
            if (message != null)
                try {
                    Log.d("AddPDPViewFragment updated", "updated " + message);
                    Toast.makeText(activity.getApplicationContext(), "PDP saved successfully.",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            else
                try {
                    Log.d("AddPDPViewFragment added", "added" + message);

                    Toast.makeText(activity.getApplicationContext(), "PDP not saved. Don't have enough information",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            // Runs after both outcomes, so the activity moves on whether or not the save worked.
            mCallbacks.onSavePDPSelected();
        }
    }

    /**
     * Turns the dialog's selected positions, held as strings, into curriculum item ids through
     * dataList and joins them with commas. For example, positions "0" and "2" over items with ids
     * a, b, c give "a,c". Any selection therefore needs dataList to have been loaded by the
     * curriculum button. Dates are not read here; they come only from the popup callbacks.
     */
    public void createPDP() {
        ArrayList<String> strCurrculumItems = MultipleSelectDialog.mSelectedItems;
        ArrayList<String> strCurrculumItemsIds = new ArrayList<>();
        for (int item = 0; item < strCurrculumItems.size(); item++) {
            int position = Integer.parseInt(strCurrculumItems.get(item));
            CurriculumItem ci = dataList.get(position);
            strCurrculumItemsIds.add(ci.getId());
        }
        StringBuilder buff = new StringBuilder();
        // sep stays empty for the first id, so the joined string has no leading comma.
        String sep = "";
        try {
            for (int k = 0; k < strCurrculumItemsIds.size(); k++) {
                buff.append(sep);
                buff.append(strCurrculumItemsIds.get(k));
                sep = ",";
            }
        } catch (Exception e) {

        }
        strCurriculuItems = buff.toString();

        pdpTitle = editTextViewTitle.getText().toString();
        pdpRemarks = editTextNote.getText().toString().trim();
        curriculumId = CommonUtils.getFromSharedPreference("Curriculum", "2", activity);
        pdp_status = "10";
        // Builds the string "1 :  1, 2 :  2", with a double space after each colon.
        params = "1 : ".concat(" 1,").concat(" 2 : ").concat(" 2");
        new CretaPDP().execute();
    }

    /**
     * Unlike createPDP, this reads both dates from the button text, so dates prefilled from the
     * PDP are sent even if no popup was opened. It keeps the PDP's current status and sends no
     * curriculum items.
     */
    public void editPDP() {
        pdpTitle = editTextViewTitle.getText().toString().trim();
        pdpRemarks = editTextNote.getText().toString().trim();
        curriculumId = CommonUtils.getFromSharedPreference("Curriculum", "2", activity);
        params = "1 : ".concat(" 1,").concat(" 2 : ").concat(" 2");
        pdp_status = editPdp.getPdp_status();
        startDate = CalendarFrom.getText().toString().trim().replace(" ", "/");
        endDate = CalendarTo.getText().toString().trim().replace(" ", "/");
        new CretaPDP().execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The back-key handler is installed only on a first creation. With saved state present,
        // none is set.
        if (savedInstanceState != null) {
            super.onActivityCreated(savedInstanceState);
        } else {
            super.onActivityCreated(savedInstanceState);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Back pressed down asks whether to save. YES runs the same field checks as the save
            // button and then closes the dialog; NO leaves the form without saving.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(getActivity()).setCancelable(false)
                                .setMessage("Would you like to save changes?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (editTextViewTitle.getText().toString().trim().equals("")) {
                                            editTextViewTitle.setError("PDP title cannot be empty");
                                        }
                                        if (CalendarFrom.getText().toString().trim().equals("")) {
                                            CalendarFrom.setError("From Date");

                                        }
                                        if (CalendarTo.getText().toString().trim().equals("")) {
                                            CalendarTo.setError("To Date");
                                        } else {
                                            if (editPdp != null)
                                                editPDP();
                                            else
                                                createPDP();
                                        }

                                        try {
                                            dialog.cancel();
                                        } catch (Exception e) {

                                        }
                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pops the top back stack entry, which leaves this form.
                                        remove();
                                        try {
                                            dialog.cancel();
                                        } catch (Exception e) {

                                        }
                                    }

                                }).show();
                        // Focus is dropped while the dialog is up. The layout listener can later
                        // restore it.
                        view.clearFocus();
                    }
                    // Back is consumed, on its down and its up, so only the YES and NO answers leave
                    // the form.
                    return keyCode == KeyEvent.KEYCODE_BACK;

                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement Callbacks fails here as soon as it attaches.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // Also set here, for a fragment the framework recreated through the empty constructor.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    public void setmCallbacks(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    /**
     * Static, so it is shared by all instances. The complete button sets it, onCreateView resets
     * it, and CretaPDP reads it.
     */
    public static boolean statusChanged = false;
    /**
     * Leaves the form by popping the activity's support back stack, with no save.
     */
    public void remove() {
        getActivity().getSupportFragmentManager()
                .popBackStack();
    }


}
