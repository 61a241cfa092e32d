/*
 * Loads one stored CPD record, chosen by the "id" argument, into an edit form and writes the
 * edited form back through DataManager. onCreateView finds the widgets, wires their listeners and
 * calls setData to fill them; the two save buttons and the YES answer to the back prompt start
 * createCPD, which runs editCPD off the UI thread and then reports back through Callbacks. setData
 * seeds static selection fields on CPDTypeDialogPopup, SingleSelectDialog and
 * MultipleSelectDialog, the pickers can change them, and editCPD reads them back. Attachments from
 * the camera, the gallery, the sound recorder and the static addImage and getIntentData methods
 * are appended to the shared static fileUris list. The host activity must implement Callbacks, or
 * onAttach throws.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.data.dbadapters.CPDTypeDbAdapter;
import com.ralvibex.digitalis.entities.CPDType;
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

public class EditCPDView extends Fragment {

	

	/**
	 * Downloads CPD types, PDPs and curriculums in that order and returns "success" only if none
	 * of the three calls throws; any exception leaves the result null, and onPostExecute ignores
	 * the result either way.
	 */
	public class loadData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				DataManager datamanager = DataManager
						.getInstance(getActivity());
				datamanager.downloadCPDTypes(getActivity());
				datamanager.downloadPDPs(getActivity());
				datamanager.downloadCurriculums(getActivity());
				s = "success";
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
		}
	}

	/**
	 * Runs editCPD on a background thread; an exception there is swallowed, so the result is null
	 * and onPostExecute shows the failure toast.
	 */
	public class createCPD extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				s = editCPD();
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			// Hides the spinner; only a saved edit notifies the activity, a failed one keeps the form.
			pw.setVisibility(View.GONE);
			try {
				
				if (s != null && s.equals("sucess")) {
					Toast.makeText(getActivity(),
							"CPD edit successfully.", Toast.LENGTH_LONG)
							.show();
					
				} else {
					Toast.makeText(getActivity(), "CPD not saved.", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (Exception e) {

			}
			mCallbacks.onSaveCPDSelected();
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell the recorder, camera and gallery results
	 * apart.
	 */
	private static final int ACTIVITY_RECORD_SOUND = 3888;
	Button calendar;
	public Button cpdType;
	public static Button btnPDP;
	public static Button btnCurriculum;
	/**
	 * Camera output target built by captureImage; the captured file itself is read back from the
	 * static mediaFile.
	 */
	private Uri fileUri; // file url to store image/video
	EditText edTitle;
	EditText edSummery;
	EditText edReflection;
	EditText edKeyWords;
	EditText edEvidenceText;
	EditText edImpactReason;
	EditText edEvidenceUrl;
	Button timeSpent;
	String id;

	/**
	 * Evidence URIs for the CPD being edited: seeded from the stored record in setData, then
	 * appended to by each attachment path. Being static, it is shared by every instance and by the
	 * static addImage and getIntentData methods.
	 */
	public static ArrayList<Uri> fileUris;
	ToggleButton edImpact;
	View view;
	DataManager dm;
	public ProgressBar pw;
	CustomTimePickerDialog mTimePicker;
	/**
	 * Most recent file from getOutputMediaFile or a picked path; the camera branch of
	 * onActivityResult adds this file once the capture returns.
	 */
	static File mediaFile;
	File file;
	/* Image loading for attachments */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1888;
	private static final int RESULT_LOAD_IMAGE = 2888;
	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final String IMAGE_DIRECTORY_NAME = "Digitalis";
	/**
	 * Same value as Activity.RESULT_OK, against which result codes are compared.
	 */
	public static final int RESULT_OK = -1;
	
	LinearLayout relImpactReason;

	/**
	 * Record being edited, loaded in onCreateView and changed in place by setData and editCPD
	 * before it is passed to EditUserCPD.
	 */
	static UserCPD userCPD;

	public EditCPDView() {
	}

	/**
	 * The id goes into the argument bundle, not a field, so onCreateView reads it from
	 * getArguments.
	 */
	public EditCPDView(String id) {
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.new_cpd_views, null);
		setHasOptionsMenu(true);
		// Paired with onShowMenu in onDetach, so the host's menu is hidden only while this form is
		// attached.
		mCallbacks.onHideMenu();
		pw = (ProgressBar) view.findViewById(R.id.progressBar);
		pw.setVisibility(View.INVISIBLE);
		((MainSlidingActivity) getActivity()).getActionBar().setTitle(
				Html.fromHtml("<font color=\"#FFFFFF\">EDIT CPD</font>"));

		dm = DataManager.getInstance(getActivity());
		id = getArguments().getString("id");
		// Every later step in setData reads this record, so its fields must be loaded before
		// setData runs.
		userCPD = dm.getCPDByID(id);

		edTitle = (EditText) view.findViewById(R.id.ed_title);
		edSummery = (EditText) view.findViewById(R.id.ed_summery);
		edReflection = (EditText) view.findViewById(R.id.ed_reflection);
		edKeyWords = (EditText) view.findViewById(R.id.ed_keyWords);
		edEvidenceUrl = (EditText) view.findViewById(R.id.ed_evedence_url);
		edEvidenceText = (EditText) view.findViewById(R.id.ed_evedence_text);
		timeSpent = (Button) view.findViewById(R.id.btn_time_spent);
		edImpact = (ToggleButton) view.findViewById(R.id.toggleButton);
		edImpactReason = (EditText) view.findViewById(R.id.ed_impact_reason);

		// Allow database and network work on the main thread (API 9+)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Add Date in the Edittext
		calendar = (Button) view.findViewById(R.id.btnCal);
		calendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DateDialogPopup(getActivity(), calendar).show();
			}
		});
		cpdType = (Button) view.findViewById(R.id.btnCPDType);
		cpdType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CPDTypeDialogPopup(getActivity(), cpdType).show();
			}
		});

		// Add Filter PDPs for CPD
		btnPDP = (Button) view.findViewById(R.id.btnPDP);
		btnPDP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PDP> dataList = DataManager.getInstance(
						getActivity()).getPDPs();
				// The dialog receives the PDP button itself, and its pick lands in
				// SingleSelectDialog's static fields, which editCPD reads.
				SingleSelectDialog d = new SingleSelectDialog(dataList, btnPDP);
				d.show(getActivity().getFragmentManager(), "dialog");

			}
		});

		// Add Filter Curriculums for CPD
		btnCurriculum = (Button) view.findViewById(R.id.btnCurriculum);
		btnCurriculum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<CurriculumItem> dataList = DataManager.getInstance(
						getActivity()).getCurriculumItemsById("2");
				// Picks go into MultipleSelectDialog.mSelectedItems as list positions within this
				// same item list, which editCPD maps back to ids.
				MultipleSelectDialog d = new MultipleSelectDialog(dataList,
						btnCurriculum);
				d.show(getActivity().getFragmentManager(), "dialog");

			}
		});
		// Impact Reason for CPD
		relImpactReason = (LinearLayout) view
				.findViewById(R.id.relImpactReason);
		// The toggle starts off with the reason section hidden; setData then sets the stored
		// impact, and the listener shows the section.
		edImpact = (ToggleButton) view.findViewById(R.id.toggleButton);
		edImpact.setChecked(false);
		relImpactReason.setVisibility(View.GONE);
		edImpact.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					relImpactReason.setVisibility(View.VISIBLE);
				} else {
					relImpactReason.setVisibility(View.GONE);
				}
			}

		});
		// Each choice in the attachment popup closes the popup after launching its action;
		// onActivityResult receives the camera, gallery and recorder results.
		Button addEvidence = (Button) view.findViewById(R.id.addEvicence);

		addEvidence.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final AttachmentDialogPopup adp = new AttachmentDialogPopup(
						getActivity(), "new");
				adp.show();
				adp.takePhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						captureImage();
						adp.dismiss();
					}
				});
				adp.browsPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						startActivityForResult(i, RESULT_LOAD_IMAGE);
						adp.dismiss();
					}
				});

				adp.recordAudio.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Launching the recorder can throw if no app handles the action; the
						// exception is swallowed and the popup stays open.
						try {
							Intent intent = new Intent(
									MediaStore.Audio.Media.RECORD_SOUND_ACTION);
							startActivityForResult(intent,
									ACTIVITY_RECORD_SOUND);
							adp.dismiss();
						} catch (Exception e) {
						}
					}
				});
				adp.cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						adp.dismiss();
					}
				});

			}
		});

		Button save = (Button) view.findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (edTitle.getText().toString().trim() == null
						&& edTitle.getText().toString().trim() == "") {
					edTitle.setError("Title can't be empty");
				}
				// The task is started whatever the title check finds; editCPD itself replaces an
				// empty title with a time stamp.
				new createCPD().execute();
				pw.setVisibility(View.VISIBLE);
			}
		});

		Button save1 = (Button) view.findViewById(R.id.save1);
		save1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (edTitle.getText().toString().trim() == null
						&& edTitle.getText().toString().trim() == "") {
					edTitle.setError("Title can't be empty");
				}
				new createCPD().execute();
				pw.setVisibility(View.VISIBLE);
			}
		});
		setData();

		// TO MANAGE VIEW TOP HIDE WHEN KEYBOARD VISIBLE
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect visibleFrame = new Rect();
						view.getWindowVisibleDisplayFrame(visibleFrame);
						int height = view.getRootView().getHeight();
						int visibleHeight = visibleFrame.bottom
								- visibleFrame.top;
						try {
							// Root height minus visible frame height is the part of the window
							// something covers. For example, a root of 1280 and a visible frame of
							// 1230 give 50, which at high density (threshold 110) refocuses the
							// view.
							int heightDiff = height - visibleHeight;
							int constant = 0;						
							int density= getActivity().getResources().getDisplayMetrics().densityDpi;
							// Picks a covered-height threshold by screen density; densities not
							// listed keep 0, so there only a difference of zero or less refocuses.
							switch(density)
							{
							case DisplayMetrics.DENSITY_LOW:
								constant=50;
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								constant=75;
								break;
							case DisplayMetrics.DENSITY_TV:
								constant=75;
								break;
							case DisplayMetrics.DENSITY_HIGH:
								constant=110;
								break;
							case DisplayMetrics.DENSITY_XHIGH:
								constant=165;
								break;
								default:
									break;
							}
							// Giving the root view focus again is what lets the back-key listener
							// set up in onActivityCreated receive key events.
							if (heightDiff <= constant) {
								view.setFocusableInTouchMode(true);
								view.requestFocus();
							}
						} catch (Exception e) {

						}

					}
				});

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The back listener is installed only on a fresh start, not when the fragment is restored
		// from saved state.
		if(savedInstanceState==null)
		{
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					new AlertDialog.Builder(getActivity())
							.setCancelable(false)
							.setMessage("Would you like to save changes?")
							.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (edTitle.getText().toString().trim() == null
													&& edTitle.getText().toString().trim() == "") {
												edTitle.setError("Title can't be empty");
											}
											// The fragment stays while the save task runs; its
											// onPostExecute goes back through mCallbacks.
											new createCPD().execute();
											pw.setVisibility(View.VISIBLE);
											try {
												dialog.cancel();
											} catch (Exception e) {
											}

										}
									})
							.setNegativeButton("NO",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											remove();
											try {
												dialog.cancel();
											} catch (Exception e) {
											}
										}
									}).show();
					// Dropping focus after the prompt opens keeps this press from being handled
					// twice; the global layout listener gives focus back later.
					view.clearFocus();
					}
					// Back is consumed, on its down and its up, so only the YES and NO answers
					// leave the form.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
	}
	
	/* code for image loading. */
	public void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If the media directory cannot be made, the URI is null and the camera is not launched.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
		}
	}

	/**
	 * Leaves the form by popping the fragment back stack without saving.
	 */
	public void remove() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Wraps getOutputMediaFile as a file URI, or returns null when no file could be made.
	 */
	public Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type, getActivity());
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Copies the record into the form and seeds the static selection fields the pickers and
	 * editCPD share; it needs the views found in onCreateView and userCPD already loaded.
	 */
	public void setData() {

		edTitle.setText(userCPD.getStrTitle());
		edSummery.setText(userCPD.getStrSummary());
		edReflection.setText(userCPD.getStrReflection());
		edKeyWords.setText(userCPD.getStrKeyWords());
		edEvidenceUrl.setText(userCPD.getStrURL());
		edEvidenceText.setText(userCPD.getStrEvidenceText());
		
		// The literal string "null" in the stored hours or minutes falls back to "00"; any other
		// non-numeric value makes parseInt throw.
		String hours="00";
		if(!userCPD.getStrTimeHours().equals("null"))
			hours=userCPD.getStrTimeHours();
		String minuits="00";
		if(!userCPD.getStrTimeMinutes().equals("null"))
			minuits=userCPD.getStrTimeMinutes();
		final int h=Integer.parseInt(hours);
		final int m=Integer.parseInt(minuits);
		final Button timeSpend = (Button) view.findViewById(R.id.btn_time_spent);
		// h and m are captured once here, so the picker always opens on the stored time, whatever
		// was picked since.
		timeSpend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePicker = new CustomTimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                            	// Only minutes are padded to two digits: a pick of 1:05 shows "1Hr
                            	// 05Min", which editCPD turns into "1.05".
                            	DecimalFormat format=new DecimalFormat("00");
                                timeSpend.setText(hourOfDay
                                        + "Hr  " + format.format(minute) + "Min");
                            }
                        }, h, m, true);
                mTimePicker.setTitle(h + "Hr  "+m+"Min");
                mTimePicker.show();

            }

        });
		
		// Shows the stored time in the same "HHr  MMMin" shape that editCPD later parses back.
		timeSpent.setText(hours+"Hr  "+minuits+"Min");
		
		
		edImpactReason.setText(userCPD.getStrImpactReson());
		edImpact.setChecked(userCPD.isImpact());
		// The stored date is first read as "yyyy-MM-dd" from its first ten characters and shown as
		// "dd MMM, yyyy"; if that throws, for example on a value shorter than ten characters or a
		// null, it is read as epoch milliseconds instead.
		try{
			if(!userCPD.getStrDate().equals(null)&&!userCPD.getStrDate().equals("null")&&!userCPD.getStrDate().equals(""))
			{
				String formattedDate = CommonUtils.dateToString(CommonUtils.stringToDate(userCPD.getStrDate().substring(0, 10), "yyyy-MM-dd"), "dd MMM, yyyy");
				calendar.setText(formattedDate);
				userCPD.setStrDate(formattedDate);
			}
		}
		catch (Exception e) {
			try
			{
				Date date = new Date();
				date.setTime(Long.parseLong(userCPD.getStrDate()));
				calendar.setText(CommonUtils.dateToString(date, "dd MMM yyyy"));
				userCPD.setStrDate(CommonUtils.dateToString(date, "dd MMM yyyy"));
			}
			catch(NumberFormatException ne)
			{

			}
		}
		
		
		// The created value only decides whether to convert; the new created time is built from
		// the CPD date, using the same two fallbacks as above.
		try{
			if(!userCPD.getStrCreatedDateTime().equals(null)&&!userCPD.getStrCreatedDateTime().equals("null")&&!userCPD.getStrCreatedDateTime().equals(""))
			{
				String formattedDate = CommonUtils.dateToString(CommonUtils.stringToDate(userCPD.getStrDate().substring(0, 10), "yyyy-MM-dd"), "dd MMM, yyyy");
				userCPD.setStrCreatedDateTime(formattedDate);
			}
		}
		catch (Exception e) {
			try
			{
				Date date = new Date();
				date.setTime(Long.parseLong(userCPD.getStrDate()));
				userCPD.setStrCreatedDateTime(CommonUtils.dateToString(date, "yyyy MMM dd"));
			}
			catch(NumberFormatException ne)
			{

			}
		}

		// If the type lookup or any step of it throws, the button keeps its layout text, but
		// selectItem below is still set from the record.
		try {
			CPDTypeDbAdapter cpdTypeDbAdapter = CPDTypeDbAdapter
					.getInstance(getActivity());
			cpdTypeDbAdapter.open();
			CPDType cpdtype = cpdTypeDbAdapter.getCPDType(userCPD
					.getStrCPDTypeId());
			cpdTypeDbAdapter.close();
			cpdType.setText(cpdtype.getTypeName());
		} catch (Exception e) {
		}
		CPDTypeDialogPopup.selectItem=userCPD.getStrCPDTypeId();
		// The stored PDP, or none, replaces an earlier pick. A CPD saved from this device keeps no
		// PDP title of its own, so the button shows the PDP's.
		SingleSelectDialog.selectedPDP = dm.getSelectedPDP(userCPD.getStrPDPId());
		btnPDP.setText(SingleSelectDialog.selectedPDP == null ? "" : SingleSelectDialog.selectedPDP.getTitle());
		// A stored PDP title other than the string "null" overrides the PDP's own title; a null
		// title throws here and is caught, leaving the text set above.
		try {
			if (!userCPD.getStrPDPTitle().equals("null")) {
				btnPDP.setText(userCPD.getStrPDPTitle());
				try {
					SingleSelectDialog.selectedPDP = dm
							.getSelectedPDP(userCPD.getStrPDPId());
					// A non-numeric PDP id leaves selectedId as it was, while selectedPDP has
					// already been set.
					SingleSelectDialog.selectedId = Integer
							.valueOf(userCPD.getStrPDPId());
				} catch(NumberFormatException e){

				}
			}
		} catch (Exception e) {
		}

		// A null list clears earlier picks; a non-null list is first taken as-is and is only
		// converted to positions when the curriculum items can be loaded.
		if (userCPD.getArrCurriculumPoints() == null) {
			btnCurriculum.setText("Curriculum points not selected");
			MultipleSelectDialog.mSelectedItems = new ArrayList<String>();
		} else {
			if (!userCPD.getArrCurriculumPoints().equals("null")) {
				btnCurriculum.setText("Curriculum points selected");
				MultipleSelectDialog.mSelectedItems = userCPD
						.getArrCurriculumPoints();
				// The dialog checks list positions: with the items at hand, the stored ids become theirs.
				ArrayList<CurriculumItem> items = dm.getCurriculumItemsById("2");
				if (items != null) {
					MultipleSelectDialog.mSelectedItems = new ArrayList<String>();
					for (int i = 0; i < items.size(); i++)
						if (userCPD.getArrCurriculumPoints().contains(items.get(i).getId()))
							MultipleSelectDialog.mSelectedItems.add(String.valueOf(i));
				}
			}
		}

		// For Attachement setting
		fileUris = userCPD.getArrEvidence();
		// Counts the attachments already on the record; editCPD uploads only those added after
		// this index.
		storedEvidence = fileUris == null ? 0 : fileUris.size();
		if (fileUris != null) {
			hla = new HorizontalListAdapter(
					getActivity().getApplicationContext(), fileUris,
					getActivity());
			hlv = (HorizontalListView) view.findViewById(R.id.horizontal_listview);
			hlv.setAdapter(hla);
		}

	}

	HorizontalListView hlv;
	/**
	 * Number of evidence URIs that came from the stored record, set in setData.
	 */
	int storedEvidence;

	/**
	 * Copies the form and the shared static picks into userCPD, fills defaults for blank values
	 * and passes the record to EditUserCPD. It runs on createCPD's background thread, so view
	 * changes go through view.post. Returns whatever EditUserCPD returns, or null if it throws.
	 */
	public String editCPD() {

		String success = null;

		// basic informations
		String title = edTitle.getText().toString();
		String summery = edSummery.getText().toString();
		String reflection = edReflection.getText().toString();
		String calenderDate = calendar.getText().toString();
		String cpdTypeId = CPDTypeDialogPopup.selectItem;
		String pdp = null;
		if (SingleSelectDialog.selectedPDP != null)
			pdp = SingleSelectDialog.selectedPDP.getId();
		String keyWords = edKeyWords.getText().toString();
		String evidenceUrl = edEvidenceUrl.getText().toString();
		String evidenceText = edEvidenceText.getText().toString();
		// Turns the button text into hours-dot-minutes: "1Hr  30Min" becomes "1.30Min" and then
		// "1.30".
		String timeSpentMin = timeSpent.getText().toString()
				.replace("Hr  ", ".");
		String timeSpentS = timeSpentMin.replace("Min", "");
		String impactReason = edImpactReason.getText().toString();
		final boolean impact = edImpact.isChecked();

		// Set all informations
		userCPD.setStrTitle(title);
		userCPD.setStrSummary(summery);
		userCPD.setStrReflection(reflection);
		userCPD.setStrDate(calenderDate);
		userCPD.setStrCPDTypeId(cpdTypeId);
		userCPD.setStrPDPId(pdp);
		userCPD.setStrKeyWords(keyWords);
		userCPD.setStrURL(evidenceUrl);
		userCPD.setStrEvidenceText(evidenceText);
		// Reverses setData's mapping: positions "0" and "2" become the ids of items 0 and 2; if
		// the items cannot be loaded, the stored strings are saved as they are.
		ArrayList<CurriculumItem> items = DataManager.getInstance(getActivity()).getCurriculumItemsById("2");
		ArrayList<String> itemIds = MultipleSelectDialog.mSelectedItems;
		if (items != null) {
			itemIds = new ArrayList<String>();
			for (String position : MultipleSelectDialog.mSelectedItems)
				itemIds.add(items.get(Integer.parseInt(position)).getId());
		}
		userCPD.setArrCurriculumPoints(itemIds);
		userCPD.setStrStatus("1");
		float cpdPoints;
		userCPD.setImpact(impact);
		if (impact) {
			// Points are the time in hours, as NewCPDView counts them: "1.30" (1h 30m) gives 1.5
			// points, or 3.0 when impact is on.
			cpdPoints = NewCPDView.hours(timeSpentS) * 2;
			userCPD.setStrImpactReson(impactReason);
		} else {
			cpdPoints = NewCPDView.hours(timeSpentS);
		}
		userCPD.setStrCPDPoints(String.valueOf(cpdPoints));
		// "1.30" splits into hours "1" and minutes "30"; Pattern.quote keeps the dot literal,
		// since split takes a regular expression.
		if(timeSpentS.contains(".")){
			String arr[]=timeSpentS.split(Pattern.quote("."));
			userCPD.setStrTimeHours(arr[0]);
			userCPD.setStrTimeMinutes(arr[1]);
		} else{
			userCPD.setStrTimeHours(timeSpentS);
			userCPD.setStrTimeMinutes("OO");
		}
		Date date=new Date();
		final String currentime=CommonUtils.dateToString(date, "dd/MMM/yyyy hh:mm:ss");
		final String currenDate=CommonUtils.dateToString(date, "dd/MMM/yyyy");
		
		// An empty title is replaced by the current time stamp, so a CPD is never stored without a
		// title. This runs on the task's thread, so the form shows it from the UI thread.
		if(edTitle.getText().toString().equals(""))
		{
			view.post(new Runnable() {
				public void run() {
					edTitle.setText(currentime);
				}
			});
			userCPD.setStrTitle(currentime);
		}
		
		// A blank date is replaced by the current day as "dd/MMM/yyyy", both for the CPD date and
		// for its created date.
		if(calenderDate.equals(""))
		{
			view.post(new Runnable() {
				public void run() {
					calendar.setText(currenDate);
				}
			});
			userCPD.setStrCreatedDateTime(currenDate);
			userCPD.setStrDate(currenDate);
		}
		
		
		// A record with no type id, whether none was ever picked or selectItem was cleared, is
		// saved with type "1".
		if (userCPD.getStrCPDTypeId() == null) {
			userCPD.setStrCPDTypeId("1");
		}
		
		if (userCPD.getIsRemindMe() == null) {
			userCPD.setIsRemindMe("false");
		}
		
		
		DataManager dataManager = DataManager.getInstance(getActivity()
				.getApplicationContext());
		try {
			// Only the attachments added in this session are passed: with 3 stored and 2 added,
			// subList(3, 5) sends the last two.
			success = dataManager.EditUserCPD(userCPD, getActivity(),
					fileUris == null ? null : new ArrayList<Uri>(fileUris.subList(storedEvidence, fileUris.size())));
		} catch (Exception e) {
			e.getMessage();
		}

		return success;
	}

	/**
	 * Hides the add, camera and voice items while this form is shown.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem m = menu.findItem(R.id.add);
		m.setVisible(false);
		MenuItem cm = menu.findItem(R.id.camera);
		cm.setVisible(false);
		MenuItem vm = menu.findItem(R.id.voice);
		vm.setVisible(false);

	}

	// Set media image file 
	public static File getOutputMediaFile(int type, Activity activity) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = CommonUtils.dateToString(new Date(),
				"yyyyMMddHHmmss");
		// Only MEDIA_TYPE_IMAGE produces a file; any other type returns null. The file is also
		// kept in the static mediaFile for the camera result.
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			EditCPDView.mediaFile = new File(mediaStorageDir.getPath()
					+ File.separator + "IMG_" + timeStamp + ".jpg");
			mediaFile = EditCPDView.mediaFile;
		}
		return mediaFile;
	}	
	/**
	 * Adapter behind the attachment strip, created in setData only when the record has evidence;
	 * the static methods below reach it through this field.
	 */
	static HorizontalListAdapter hla;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The camera writes to the file that captureImage requested, so a success adds the static
		// mediaFile rather than reading the returned intent.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (fileUris == null)
					fileUris = new ArrayList<Uri>();
				fileUris.add(Uri.fromFile(mediaFile));
			}
		}
		// Gallery and recorder results both give a content URI that is resolved to a file path.
		if (requestCode == RESULT_LOAD_IMAGE||requestCode==ACTIVITY_RECORD_SOUND) {	
			if (resultCode == RESULT_OK && data != null) {	
				// A provider without a file path adds nothing.
				String picturePath = CommonUtils.getPicturePath(getActivity(), data.getData());
				if (picturePath != null) {
					mediaFile = new File(picturePath);
					if (fileUris == null)
						fileUris = new ArrayList<Uri>();
					fileUris.add(Uri.fromFile(mediaFile));
				}
			}
		}
		// The strip is refreshed after every result, including cancelled ones; a missing adapter
		// makes this throw, and that is caught.
		try {
			hla.refreshList(fileUris);
		} catch (Exception e) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Appends a file from outside the fragment and tells the shared adapter to redraw.
	 */
	public static void addImage(File mFile) {

		if (fileUris == null)
			fileUris = new ArrayList<Uri>();

		fileUris.add(Uri.fromFile(mFile));

		hla.notifyDataSetChanged();

	}

	/**
	 * The mFile argument is only used as a local here: it is replaced by the file at the picked
	 * path, and the caller's reference is not changed.
	 */
	public static void getIntentData(Intent data, File mFile, Activity act) {

		// As in onActivityResult, a pick without a file path adds nothing.
		String picturePath = CommonUtils.getPicturePath(act, data.getData());
		if (picturePath == null)
			return;
		mFile = new File(picturePath);
		
		if (fileUris == null)
			fileUris = new ArrayList<Uri>();
		fileUris.add(Uri.fromFile(mFile));

		try {
			hla.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/**
	 * Host activity hooks: one is called after a successful save, and the menu pair is called as
	 * the form is shown and removed.
	 */
	public interface Callbacks {

		public void onSaveCPDSelected();

		public void onShowMenu();

		public void onHideMenu();
	}

	private Callbacks mCallbacks = sCallbacks;

	private static Callbacks sCallbacks = new Callbacks() {
		public void onSaveCPDSelected() {
		}

		public void onShowMenu() {
		}

		public void onHideMenu() {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement Callbacks fails here, at attach time, instead of later at
		// the first callback.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	/**
	 * Restores the host menu hidden in onCreateView before switching back to the no-op callbacks.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks.onShowMenu();
		mCallbacks = sCallbacks;
	}

	/**
	 * Replaces the callbacks set in onAttach; a later attach sets them from the activity again.
	 */
	public void setmCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}
}
