/*
 * Collects a CPD record (title, summary, reflection, date, type, PDP, curriculum points, keywords,
 * evidence, time spent and impact) and saves it through DataManager on a background task.
 * onCreateView wires each button to a picker dialog, and the pickers leave their choices in static
 * fields of the dialog classes, which createCPD reads back; the constructors reset those fields
 * for a new form. Attachments gather in the static fileUris list, which comes from the camera, the
 * gallery, the sound recorder or the static helpers, and is shown through the adapter. The host
 * activity must implement Callbacks, which onAttach enforces; saving, settings navigation and menu
 * visibility are reported through it, and Back asks whether to save or discard.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.CurriculumItem;
import com.ralvibex.digitalis.entities.PDP;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.ui.adapters.HorizontalListAdapter;
import com.ralvibex.digitalis.ui.componants.horizontallist.HorizontalListView;
import com.ralvibex.digitalis.ui.componants.timepicker.CustomTimePickerDialog;
import com.ralvibex.digitalis.ui.dialogs.AttachmentDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.CPDTypeDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.DateDialogPopup;
import com.ralvibex.digitalis.ui.dialogs.MultipleSelectDialog;
import com.ralvibex.digitalis.ui.dialogs.SingleSelectDialog;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Class implementing new CPD page
 */
public class NewCPDView extends Fragment {
    /**
     * Horizontal strip that shows the attachments in fileUris through hla.
     */
    HorizontalListView hlv;
    /**
     * Static so that the static addImage and getIntentData can refresh the strip; it is only
     * assigned in onCreateView, so those helpers need a created view first.
     */
    static HorizontalListAdapter hla;

    /**
     * Static, so code outside this instance can reach the button; each onCreateView points it at
     * the newest layout.
     */
    public static Button btnPDP;
    public static Button btnCurriculum;
    /* File Upload Process Starts */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1888;
    /**
     * Sub-folder of the public Pictures directory where camera captures are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "Digitalis";
    /**
     * Passed to the camera as EXTRA_OUTPUT; the result handler adds the static mediaFile, which
     * points at the same file.
     */
    private Uri fileUri; // file url to store image
    /**
     * Latest file from getOutputMediaFile or from a gallery or recorder pick; a camera result adds
     * whatever this holds when it returns.
     */
    static File mediaFile;
    /**
     * The only type for which getOutputMediaFile builds a file; any other type gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request codes 1888, 2888 and 3888 let onActivityResult tell camera, gallery and recorder
     * results apart.
     */
    private static final int RESULT_LOAD_IMAGE = 2888;
    private static final int ACTIVITY_RECORD_SOUND = 3888;
    /**
     * Same value as Activity.RESULT_OK, which the result handler compares against.
     */
    public static final int RESULT_OK = -1;

    String actString;
    File file;

    // For Impact or Inpact Reason
    LinearLayout relImpactReason;
    /**
     * Shows or hides relImpactReason and, when checked at save time, doubles the CPD points.
     */
    ToggleButton edImpact;

    /**
     * Its text is the CPD date; createCPD reads it and fills in today when it is empty.
     */
    Button calendar;
    public Button cpdType;
    /**
     * Every attachment for the form being edited; each add is followed by
     * hla.notifyDataSetChanged, and the whole list goes to createUserCPD on save.
     */
    public static ArrayList<Uri> fileUris = new ArrayList<>();
    /**
     * No-op callbacks used while detached, so calls through mCallbacks do nothing instead of
     * reaching a stale activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {

        @Override
        public void onSaveCPDSelected() {

        }

        @Override
        public void onSettingsNavigate() {

        }

        @Override
        public void onHideMenu() {

        }

        @Override
        public void onShowMenu() {

        }
    };

    /**
     * Starts as the no-op set, is replaced by the activity in onAttach and goes back to the no-op
     * set in onDetach.
     */
    private Callbacks mCallbacks = sCallbacks;
    /**
     * Shown when a save starts and hidden in createCPD.onPostExecute.
     */
    public ProgressBar pw;

    /**
     * Default constructor
     */
    public NewCPDView() {
        // The attachment list and the curriculum, PDP and type selections are static and shared
        // across instances, so a fresh form clears them here.
        isDataAvailable = true;
        MultipleSelectDialog.mSelectedItems = new ArrayList<>();
        SingleSelectDialog.selectedPDP = null;
        CPDTypeDialogPopup.selectItem = null;
        fileUris.clear();
    }

    /**
     * Constructor with URI
     *
     * @param uriString
     */
    public NewCPDView(final String uriString) {
        Uri uri = Uri.parse(uriString);
        fileUris.clear();
        fileUris.add(uri);
        // Opening with a URI skips the DataURLFragment prefill in onCreateView. The given URI
        // replaces what an earlier form left in the shared list.
        isDataAvailable = false;
        MultipleSelectDialog.mSelectedItems = new ArrayList<>();
        SingleSelectDialog.selectedPDP = null;
        CPDTypeDialogPopup.selectItem = null;
    }

    /**
     * Root of the inflated form; createCPD, the layout listener and the Back handler all find
     * their views through it, so onCreateView must run first.
     */
    View view;

    /**
     * Call on view is created
     *
     * @param layoutinflater
     * @param viewgroup
     * @param bundle
     * @return
     */
    public View onCreateView(final LayoutInflater layoutinflater, final ViewGroup viewgroup, final Bundle bundle) {
        view = layoutinflater.inflate(R.layout.new_cpd_views, null);

        // The form may rotate freely; remove() puts the activity back to portrait on discard.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // Needed so onPrepareOptionsMenu runs and hides the add, camera and voice items.
        setHasOptionsMenu(true);

        // Paired with onShowMenu in onDetach, so the host's menu stays hidden only while this form
        // is attached.
        mCallbacks.onHideMenu();
        ((MainSlidingActivity) getActivity()).getActionBar().setTitle(
                Html.fromHtml("<font color=\"#FFFFFF\">NEW CPD</font>"));
        // A stored value of "0", or no stored value, counts as no curriculum saved; the alert's OK
        // then sends the user to settings through the callback.
        String curriculum = CommonUtils.getFromSharedPreference("Curriculum", "0", getActivity());
        if (curriculum.equals("0")) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Settings");
            builder1.setMessage("Please save Curriculum from settings before create CPD");
            builder1.setCancelable(true);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mCallbacks.onSettingsNavigate();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        // Progress bar
        pw = (ProgressBar) view.findViewById(R.id.progressBar);
        pw.setVisibility(View.INVISIBLE);

        final EditText edTitle = (EditText) view.findViewById(R.id.ed_title);
        // Getting Data from Front Fragment
        final EditText edEvidenceUrl = (EditText) view.findViewById(R.id.ed_evedence_url);
        // True only for the default constructor: a page fetched in DataURLFragment prefills title
        // and URL and adds its URI as an attachment, but only when webTitle is set.
        if (isDataAvailable) {
            if (DataURLFragment.webTitle != null) {
                edTitle.setText(DataURLFragment.webTitle);
                edEvidenceUrl.setText(DataURLFragment.webUrl);
                fileUris.add(DataURLFragment.webUri);
            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode
                    .setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        //Date
        calendar = (Button) view.findViewById(R.id.btnCal);
        // createCPD takes this button's text as the CPD date.
        calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new DateDialogPopup(getActivity(), calendar).show();
            }
        });

        //CPD Type
        cpdType = (Button) view.findViewById(R.id.btnCPDType);
        cpdType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen type ends up in CPDTypeDialogPopup.selectItem, which createCPD reads,
                // defaulting to "1" when nothing was picked.
                new CPDTypeDialogPopup(getActivity(), cpdType).show();
            }
        });

        //PDP
        btnPDP = (Button) view.findViewById(R.id.btnPDP);
        btnPDP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offers every stored PDP; the pick is read back from
                // SingleSelectDialog.selectedPDP when saving.
                ArrayList<PDP> dataList = DataManager.getInstance(getActivity()).getPDPs();
                SingleSelectDialog dialog = new SingleSelectDialog(dataList, btnPDP);
                dialog.show(getActivity().getFragmentManager(), "dialog");
            }
        });
        //Curriculum
        btnCurriculum = (Button) view.findViewById(R.id.btnCurriculum);
        btnCurriculum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A null item list for the stored curriculum id means none is saved locally, so
                // the same settings alert as on open is shown instead of the picker.
                final String curriculumId = CommonUtils.getFromSharedPreference("Curriculum", "2", getActivity());
                ArrayList<CurriculumItem> dataList = DataManager.getInstance(getActivity()).getCurriculumItemsById(curriculumId);
                if (dataList == null) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setTitle("Settings");
                    builder1.setMessage("Please save Curriculum from settings before create CPD");
                    builder1.setCancelable(true);
                    builder1.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    mCallbacks.onSettingsNavigate();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else {
                    // Selections are kept as list positions in
                    // MultipleSelectDialog.mSelectedItems; createCPD maps them back to item ids.
                    MultipleSelectDialog dialog = new MultipleSelectDialog(dataList, btnCurriculum);
                    dialog.show(getActivity().getFragmentManager(), "dialog");
                }
            }
        });
        //Impact/Reason
        relImpactReason = (LinearLayout) view.findViewById(R.id.relImpactReason);
        edImpact = (ToggleButton) view.findViewById(R.id.toggleButton);
        // The toggle starts off with the reason hidden, and the listener below keeps the two in
        // step.
        edImpact.setChecked(false);
        relImpactReason.setVisibility(View.GONE);
        edImpact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
                if (isChecked) {
                    relImpactReason.setVisibility(View.VISIBLE);
                } else {
                    relImpactReason.setVisibility(View.GONE);
                }
            }
        });
        //Attachment
        final Button addEvidence = (Button) view.findViewById(R.id.addEvicence);
        addEvidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's option buttons are reached as static fields after show(); each
                // handler dismisses the popup once its action has started.
                final AttachmentDialogPopup adp = new AttachmentDialogPopup(getActivity(), "new");
                adp.show();
                AttachmentDialogPopup.takePhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        captureImage();
                        adp.dismiss();

                    }
                });
                AttachmentDialogPopup.browsPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks from external images; the result arrives under RESULT_LOAD_IMAGE.
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                        adp.dismiss();
                    }
                });

                AttachmentDialogPopup.recordAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // If no app handles this action, startActivityForResult throws,
                            // nothing is recorded, and the popup still closes.
                            Intent soundrecorder = new Intent("android.provider.MediaStore.RECORD_SOUND");
                            startActivityForResult(soundrecorder, ACTIVITY_RECORD_SOUND);
                        } catch (Exception e) {
                        }
                        adp.dismiss();
                    }
                });
                AttachmentDialogPopup.cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adp.dismiss();
                    }
                });
            }
        });
        // get instance to pass context and data
        hla = new HorizontalListAdapter(getActivity().getApplicationContext(), fileUris, getActivity());

        // use setSelection of HorizontalListView to select any position
        hlv = (HorizontalListView) view.findViewById(R.id.horizontal_listview);
        hlv.setAdapter(hla);

        //Save
        final Button save = (Button) view.findViewById(R.id.save);
        // Both save buttons run the same save path.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCPD();
            }
        });
        final Button save1 = (Button) view.findViewById(R.id.save1);
        save1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCPD();
            }
        });
        // Time Spent
        final Button timeSpend = (Button) view.findViewById(R.id.btn_time_spent);
        timeSpend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomTimePickerDialog mTimePicker;
                // Starts at 0:00 in 24-hour mode; the label it writes, such as "1Hr  05Min" with
                // two spaces and padded minutes, is split on exactly "Hr  " in createCPD, so the
                // two formats must stay the same.
                mTimePicker = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        DecimalFormat format = new DecimalFormat("00");
                        timeSpend.setText(hourOfDay + "Hr  " + format.format(minute) + "Min");
                    }
                }, 0, 0, true);
                mTimePicker.setTitle("0Hr  0Min");
                mTimePicker.show();
            }
        });

        // Guesses whether the soft keyboard is open from how much of the root view the visible
        // frame leaves out, and takes focus back once it closes so the Back key listener receives
        // keys again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();

                    //r will be populated with the coordinates of your view that area still visible.
                    view.getWindowVisibleDisplayFrame(r);
                    final int screenHeight = view.getRootView().getHeight();

                    // E.g. a root of 1920 with a visible frame of 1100 gives 820, above the 165
                    // threshold for xhigh, so the keyboard counts as showing.
                    final int heightDifference = screenHeight - (r.bottom - r.top);

                    int density = getActivity().getResources().getDisplayMetrics().densityDpi;

                    int keypadHeight = 0;

                    // Densities not listed here keep a threshold of 0, so any positive difference
                    // counts as a showing keyboard.
                    switch (density) {
                        case DisplayMetrics.DENSITY_LOW:
                            keypadHeight = 50;
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            keypadHeight = 75;
                            break;
                        case DisplayMetrics.DENSITY_TV:
                            keypadHeight = 75;
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            keypadHeight = 110;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            keypadHeight = 165;
                            break;

                    }

                    boolean isKeyboardShowing = heightDifference > keypadHeight;

                    if (!isKeyboardShowing) {
                        // keyboard hidden: take focus back so the back key is handled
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
     * Field initializers run before either constructor body, so the value a constructor sets is
     * the one onCreateView reads.
     */
    boolean isDataAvailable = false;

    /**
     * Create view on activity created
     *
     * @param savedInstanceState
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both branches call super; only a fresh start, without saved state, installs the Back
        // handler.
        if (savedInstanceState != null) {
            super.onActivityCreated(savedInstanceState);
        } else {
            super.onActivityCreated(savedInstanceState);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The dialog opens only on the key's down event, so one press shows it once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(getActivity()).setCancelable(false)
                                .setMessage("Would you like to save changes?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Saving starts an asynchronous task; its onPostExecute
                                        // goes back through mCallbacks once it is done.
                                        createCPD();
                                        try {
                                            dialog.cancel();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Discards the form without saving.
                                remove();
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {
                                }

                            }
                        }).show();
                        // Drops focus while the dialog is up; the layout listener gives it back
                        // once the keyboard is seen hidden.
                        view.clearFocus();

                    }
                    // Back is consumed, on its down and its up, so only the YES and NO answers leave
                    // the form.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    /*
     * Launches the camera app to capture an image into a new file
     * in the local image storage folder
     */
    public void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.add);
        // The three items are hidden while this form is showing.
        item.setVisible(false);
        item = menu.findItem(R.id.camera);
        item.setVisible(false);
        item = menu.findItem(R.id.voice);
        item.setVisible(false);
    }

    /**
     * Returns the file uri for a new media file
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type, getActivity());
        // Gives a file: URI for the path; the file itself is created by the camera app.
        return file == null ? null : Uri.fromFile(file);
    }


    public void createCPD() {
        // Hidden again in the task's onPostExecute.
        pw.setVisibility(View.VISIBLE);
        EditText edTitle = (EditText) view.findViewById(R.id.ed_title);
        EditText edSummery = (EditText) view.findViewById(R.id.ed_summery);
        EditText edReflection = (EditText) view.findViewById(R.id.ed_reflection);
        EditText edKeyWords = (EditText) view.findViewById(R.id.ed_keyWords);
        EditText edEvidenceUrl = (EditText) view.findViewById(R.id.ed_evedence_url);
        EditText edEvidenceText = (EditText) view.findViewById(R.id.ed_evedence_text);
        Button timeSpent = (Button) view.findViewById(R.id.btn_time_spent);
        edImpact = (ToggleButton) view.findViewById(R.id.toggleButton);
        EditText edImpactReason = (EditText) view.findViewById(R.id.ed_impact_reason);

        String title = edTitle.getText().toString();
        String summery = edSummery.getText().toString();
        String reflection = edReflection.getText().toString();
        String calenderDate = calendar.getText().toString();
        // Null when no type was picked; defaulted to "1" further down.
        String cpdType = CPDTypeDialogPopup.selectItem;

        String pdp = null;
        if (SingleSelectDialog.selectedPDP != null) {
            pdp = SingleSelectDialog.selectedPDP.getId();
        }

        String keyWords = edKeyWords.getText().toString();
        String evidenceUrl = edEvidenceUrl.getText().toString();
        String evidenceText = edEvidenceText.getText().toString();


        // A time text written with a colon, such as "2:15", becomes "2.15" before parsing.
        String timeSpentS = timeSpent.getText().toString().replace(":", ".");

        String impactReason = edImpactReason.getText().toString();
        boolean impact = edImpact.isChecked();

        UserCPD cpd = new UserCPD();
        cpd.setStrTitle(title);
        cpd.setStrSummary(summery);
        cpd.setStrReflection(reflection);
        cpd.setStrCreatedDateTime(calenderDate);
        cpd.setStrDate(calenderDate);
        cpd.setStrCPDTypeId(cpdType);
        cpd.setStrPDPId(pdp);
        cpd.setStrKeyWords(keyWords);
        cpd.setStrURL(evidenceUrl);
        cpd.setStrEvidenceText(evidenceText);
        // The dialog keeps list positions; the record takes the ids of the curriculum items at
        // those positions, as AddPDPViewFragment.createPDP does.
        ArrayList<CurriculumItem> items = DataManager.getInstance(getActivity()).getCurriculumItemsById(
                CommonUtils.getFromSharedPreference("Curriculum", "2", getActivity()));
        ArrayList<String> itemIds = new ArrayList<>();
        // E.g. selected positions "0" and "2" give the ids of the first and third stored
        // curriculum items.
        for (String position : MultipleSelectDialog.mSelectedItems)
            itemIds.add(items.get(Integer.parseInt(position)).getId());
        cpd.setArrCurriculumPoints(itemIds);
        cpd.setStrStatus("1");

        // Time and Impact
        float cpdPoints = 0;
        // The picker's "1Hr  30Min" becomes "1.30", read as 1.5 hours, as EditCPDView reads it.
        // With impact on, the points are twice that, e.g. 3.0.
        if (impact) {
            cpdPoints = (hours(timeSpentS.replace("Hr  ", ".").replace("Min", "")) * 2);
            cpd.setImpact(impact);
            cpd.setStrImpactReson(impactReason);
        } else {
            try {
                cpdPoints = hours(timeSpentS.replace("Hr  ", ".").replace("Min", ""));
            } catch (NumberFormatException ex) {
            }
        }

        // Stored as text, e.g. "1.5".
        cpd.setStrCPDPoints(String.valueOf(cpdPoints));

        // "1Hr  30Min" splits into "1" and "30Min", so the hours are "1" and the minutes "30";
        // text without "Hr" is taken as whole hours.
        if (timeSpentS.contains("Hr")) {
            String[] arr = timeSpentS.split(Pattern.quote("Hr  "));
            cpd.setStrTimeHours(arr[0]);
            cpd.setStrTimeMinutes(arr[1].replace("Min", ""));
        } else if (timeSpentS.equals("")) {
            cpd.setStrTimeHours("00");
            cpd.setStrTimeMinutes("00");
        } else {
            cpd.setStrTimeHours(timeSpentS);
            cpd.setStrTimeMinutes("00");
        }
        Date date = new Date();
        String currentime = CommonUtils.dateToString(date, "dd/MMM/yyyy hh:mm:ss");
        String currenDate = CommonUtils.dateToString(date, "dd/MMM/yyyy");
        // A blank title becomes the current timestamp and is written back into the field, so the
        // form shows what was saved.
        if (edTitle.getText().toString().equals("")) {
            edTitle.setText(currentime);
            cpd.setStrTitle(currentime);
        }
        if (calenderDate.equals("")) {
            calendar.setText(currenDate);
            cpd.setStrCreatedDateTime(currenDate);
            cpd.setStrDate(currenDate);
        }
        // The form has no remind-me control, so a new record defaults to "false"; the type
        // defaults to "1".
        if (cpd.getStrCPDTypeId() == null)
            cpd.setStrCPDTypeId("1");
        if (cpd.getIsRemindMe() == null)
            cpd.setIsRemindMe("false");
        // Here createCPD is the inner AsyncTask class, not this method, so the save runs off the
        // main thread.
        new createCPD().execute(cpd);
    }

    /**
     * Time spent as "h.mm" in hours, the CPD points it earns: "1.30" gives 1.5. No time gives 0.
     */
    static float hours(String time) {
        // The part after the dot is read as minutes, not as a fraction: "1.05" gives 1 + 5/60 ≈
        // 1.083 and "1.5" gives 1 + 5/60 as well; the empty check avoids parsing the single empty
        // piece, and non-numeric text throws NumberFormatException.
        String[] arr = time.split(Pattern.quote("."));
        return time.equals("") ? 0 : Float.parseFloat(arr[0]) + (arr.length > 1 ? Float.parseFloat(arr[1]) / 60 : 0);
    }

    /**
     * Saves one UserCPD with the current attachments and hands the resulting message to
     * onPostExecute; any exception in the save leaves the message null.
     */
    public class createCPD extends AsyncTask<UserCPD, Void, String> {

        @Override
        protected String doInBackground(UserCPD... params) {
            String message = null;
            try {
                DataManager dataManager = DataManager.getInstance(getActivity());
                try {
                    // The record and the whole shared fileUris list go to DataManager in one call.
                    message = dataManager.createUserCPD(params[0], getActivity(), fileUris);
                } catch (Exception w) {
                    String s = w.getMessage();
                }
            } catch (Exception q) {
                String s = q.getMessage();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            // Hidden whatever the outcome.
            pw.setVisibility(View.GONE);
            try {
                // Only the exact string "sucess" counts as saved; anything else, or a null message
                // from a failed save, shows the failure toast and keeps the form.
                if (message != null && message.equals("sucess")) {
                    Toast.makeText(getActivity(), "CPD saved successfully.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "CPD not saved.", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
            }
            // Reached only after the success toast, so the host navigates away only on a confirmed
            // save.
            mCallbacks.onSaveCPDSelected();

        }

    }


    /**
     * Downloads CPD types, PDPs and curriculums in that order; "success" is returned only when all
     * three return without throwing, and the result is not acted on.
     */
    public class loadData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String message = null;
            try {
                DataManager datamanager = DataManager.getInstance(getActivity());
                datamanager.downloadCPDTypes(getActivity());
                datamanager.downloadPDPs(getActivity());
                datamanager.downloadCurriculums(getActivity());
                message = "success";
            } catch (Exception e) {
            }
            return message;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }


    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fileUris.add(Uri.fromFile(mediaFile));
            }
        }
        // Gallery and recorder results both carry a content URI that CommonUtils resolves to a
        // file path.
        if (requestCode == RESULT_LOAD_IMAGE || requestCode == ACTIVITY_RECORD_SOUND) {
            if (resultCode == RESULT_OK && null != data) {

                // A provider without a file path adds nothing.
                String picturePath = CommonUtils.getPicturePath(getActivity(), data.getData());
                if (picturePath != null) {
                    mediaFile = new File(picturePath);
                    fileUris.add(Uri.fromFile(mediaFile));
                }
            }
        }
        // Runs for every result, including cancelled ones.
        hla.notifyDataSetChanged();

    }

    /**
     * Lets other screens add a file to the open form; hla must already be set by onCreateView.
     */
    public static void addImage(File mFile) {

        fileUris.add(Uri.fromFile(mFile));
        hla.notifyDataSetChanged();
    }

    /**
     * mFile is a parameter, so assigning it below does not change the caller's variable; only the
     * list and the strip are updated.
     */
    public static void getIntentData(Intent data, File mFile, Activity act) {
        // As in onActivityResult, a pick without a file path adds nothing.
        String picturePath = CommonUtils.getPicturePath(act, data.getData());
        if (picturePath == null)
            return;
        mFile = new File(picturePath);
        fileUris.add(Uri.fromFile(mFile));

        hla.notifyDataSetChanged();
    }

    /*
     * returning image
     */
    public static File getOutputMediaFile(int type, Activity activity) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the directory cannot be created; getOutputMediaFileUri then gives
            // null too, and captureImage starts no camera.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = CommonUtils.dateToString(new Date(), "yyyyMMddHHmmss");
        File mediaFile = null;
        // Other types return null and leave the static mediaFile unchanged.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            // The local variable shadows the static field, so the class name is needed to update
            // the one the result handler reads.
            NewCPDView.mediaFile = mediaFile;
        }
        // Only the path is returned; no file exists on disk yet.
        return mediaFile;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws IllegalStateException unless the host activity implements Callbacks, so every
        // later callback call has a target.
        super.onAttach(activity);

        /**
         * Hold a reference to the parent Activity so we can report
         * events back to it.
         */
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        // The host's menu is shown again before the no-op callbacks take over.
        super.onDetach();

        /**
         * Reset the global callbacks object to point to the dummy callbacks
         * instance. This prevents indirectly leaking the Activity object as
         * well as crashing the callbacks's target Activity has possibly been
         * destroyed.
         */
        mCallbacks.onShowMenu();

        mCallbacks = sCallbacks;
    }

    /**
     * Replaces the callback target until the next onAttach or onDetach sets it again.
     */
    public void setmCallbacks(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    /**
     * Restores portrait orientation and pops this form off the support back stack without saving.
     */
    public void remove() {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Events sent to the host: a confirmed save, a request to open settings, and hiding and
     * showing its menu around this form's lifetime.
     */
    public interface Callbacks {
        public void onSaveCPDSelected();

        public void onSettingsNavigate();

        public void onHideMenu();

        public void onShowMenu();
    }
}
