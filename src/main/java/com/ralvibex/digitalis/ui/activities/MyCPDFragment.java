/*
 * Shows the user's CPD log entries in a swipeable list, with sorting, a flagged-only filter, title
 * search and reminder scheduling. onCreateView wires every control and then starts loadCPDs, which
 * downloads the entries in date order off the UI thread and installs them in a new CPDListAdapter.
 * Every sort, filter, search or save builds a fresh adapter from DataManager in the same way.
 * Reminder state is static: openReminderBox records the entry and shows the period panel, and a
 * period button schedules an alarm, marks the entry and saves it through EditCpd. Row taps reach
 * the host activity through Callbacks.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.ui.adapters.CPDListAdapter;
import com.ralvibex.digitalis.ui.componants.swipelistview.BaseSwipeListViewListener;
import com.ralvibex.digitalis.ui.componants.swipelistview.SwipeListView;
import com.ralvibex.digitals.services.AlarmReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;

/**
 * The static fields pw, swipeListView, reminderChoice, activity and reminderCPD are read by the
 * static reminder methods, so they always refer to the views of the most recently created view
 * hierarchy.
 */
public class MyCPDFragment extends Fragment {

	/**
	 * The system recreates fragments through this constructor, so nothing is set here;
	 * onCreateView fills in dataManager and activity again.
	 */
	public MyCPDFragment() {
	}
	/**
	 * Caches the DataManager, stores the activity in the shared static field and starts with both
	 * choice panels hidden.
	 */
	public MyCPDFragment(Activity activity) {
		isChooseBoxVisible = false;
		isReminderBoxVisible = false;
		dataManager = DataManager.getInstance(activity);
		MyCPDFragment.activity = activity;
	}

	/**
	 * Builds the shared instance on the first call from whatever activity was last stored, and
	 * returns that same object on later calls.
	 */
	public static MyCPDFragment getInstance() {
		if (instance == null)
			instance = new MyCPDFragment(activity);
		return instance;
	
	}
	/**
	 * Made visible when a reminder period is chosen, and hidden when either background task
	 * finishes.
	 */
	public static ProgressBar pw;
	/**
	 * True while the sort panel is open; the sort button toggles it and closeChooseBox clears it.
	 */
	boolean isChooseBoxVisible;
	static boolean isReminderBoxVisible;
	static Activity activity;
	/**
	 * The list the adapter currently shows; each sort, filter, search or task completion replaces
	 * it instead of changing it in place.
	 */
	ArrayList<UserCPD> useCPDs;
	CPDListAdapter cpdlistadapter;
	public static SwipeListView swipeListView;
	Button sortBy;
	public static MyCPDFragment instance;
	LinearLayout sortChoice;
	static LinearLayout reminderChoice;
	/**
	 * The entry the reminder panel acts on, set by openReminderBox or changeReminder and read by
	 * the period buttons and pushReminder.
	 */
	public static UserCPD reminderCPD;
	SearchView searchView;

	DataManager dataManager;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_cpd_views, null);
		// A fragment the system recreates gets neither from the constructor.
		dataManager = DataManager.getInstance(getActivity());
		activity = getActivity();
		// Hides the status bar while this screen is shown.
		getActivity()
			.getWindow()
			.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((MainSlidingActivity) getActivity()).getActionBar().setTitle(
			Html.fromHtml("<font color=\"#FFFFFF\">MY CPD</font>"));
		
		// permitAll lifts StrictMode's thread checks for the UI thread, so the synchronous
		// downloadCPDTypes call below can do network I/O there without
		// NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Any download failure is dropped, so the screen is still built without the types.
		try {
			dataManager.downloadCPDTypes(getActivity());
		} catch (IOException e) {
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		swipeListView = (SwipeListView) view.findViewById(R.id.object_list);
		// Only taps on a row's front view do anything; the other callbacks just log or are empty.
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onOpened(int position, boolean toRight) {

			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				// The position indexes the list the current adapter shows (the row actions reload it
				// without useCPDs).
				UserCPD userCPD = (UserCPD) swipeListView.getAdapter().getItem(position);
				// While the fragment is detached, mCallbacks is the no-op sCallbacks, so the tap
				// is ignored.
				mCallbacks.onCPDItemSelected(userCPD.getStrCPDId());
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

				for (int position : reverseSortedPositions) {

				}
			}

		});

		sortBy = (Button) view.findViewById(R.id.sortBy);
	
		searchView = (SearchView) view.findViewById(R.id.searchView);
	
		// Keeps the query field expanded instead of collapsing it to an icon.
		searchView.setIconifiedByDefault(false);
		// The platform's internal search views are found by resource name; the plate background is
		// cleared only if that id exists.
		int searchPlateId = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);

		View searchPlateView = searchView.findViewById(searchPlateId);
		if (searchPlateView != null) {
			searchPlateView.setBackgroundColor(Color.TRANSPARENT);
		}

		// The query text view, found the same way, gets white text and a white hint.
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(Color.WHITE);
		textView.setHint(this.getResources().getString(R.string.hintSearchMess));
		textView.setHintTextColor(Color.WHITE);

		// Starts hidden and is raised above the list so that, once shown, it draws over the rows.
		reminderChoice = (LinearLayout) view
				.findViewById(R.id.reminderChoice);
		reminderChoice.setVisibility(View.GONE);
		reminderChoice.bringToFront();

	
		sortChoice = (LinearLayout) view.findViewById(R.id.sortChoice);
		sortChoice.setVisibility(View.GONE);
		sortChoice.bringToFront();
		

		// Cancel hides the panel without scheduling an alarm or saving.
		Button cancalReminder = (Button) view.findViewById(R.id.choice_cancel);
		cancalReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			closeReminderBox();
			}

		});
		// Each period button runs the same steps: show progress, add the period to now, schedule
		// the alarm, set the flag, save with EditCpd, close the panel.
		Button reminderOneDay = (Button) view
				.findViewById(R.id.choice_oneday);
		reminderOneDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Calendar.add carries into the next field, so on 31 December adding one day gives
				// 1 January of the next year.
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				pushReminder(calendar);
				// The reminder flag is stored as the string "true", not a boolean.
				reminderCPD.setIsRemindMe("true");
				
				// The save runs in the background, so the panel closes at once and the progress
				// bar stays visible until EditCpd.onPostExecute.
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}

		});
		Button reminderOneWeek = (Button) view
				.findViewById(R.id.choice_oneweek);
		reminderOneWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.WEEK_OF_YEAR, 1);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});

		Button reminderOneMonth = (Button) view
				.findViewById(R.id.choice_onemonth);
		reminderOneMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Adding a month clamps the day to the target month's length: 31 January plus one
				// month gives the last day of February.
				calendar.add(Calendar.MONTH, 1);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});

		Button reminderOneYear = (Button) view
				.findViewById(R.id.choice_oneyear);
		reminderOneYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// From 29 February, adding one year gives 28 February.
				calendar.add(Calendar.YEAR, 1);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});

		Button reminderTwoYear = (Button) view
				.findViewById(R.id.choice_twoyears);
		reminderTwoYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.YEAR, 2);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});

		Button reminderThreeYear = (Button) view
				.findViewById(R.id.choice_threeyears);
		reminderThreeYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.YEAR, 3);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});

		Button reminderFourYear = (Button) view
				.findViewById(R.id.choice_fouryears);
		reminderFourYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.YEAR, 4);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});
		Button remindeFiveYear = (Button) view
				.findViewById(R.id.choice_fiveyears);
		remindeFiveYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setVisibility(View.VISIBLE);
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.YEAR, 5);
				pushReminder(calendar);
				reminderCPD.setIsRemindMe("true");
				new EditCpd().execute(reminderCPD);
			
				closeReminderBox();
			}
		});
		
		// The sort button toggles the panel, and each time it opens it sets new listeners on the
		// title and date buttons, replacing the earlier ones.
		sortBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (! isChooseBoxVisible) {
	
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.top_down);
					sortChoice.startAnimation(animation);
					sortChoice.setVisibility(View.VISIBLE);
					isChooseBoxVisible = true;
				
					Button sortByTitle = (Button) view
							.findViewById(R.id.choice_title);
					Button sortByDate = (Button) view
							.findViewById(R.id.choice_date);
			
					
					sortByTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						
							// Rebuilds the adapter from DataManager's entries for the "title" key,
							// then closes the panel.
							useCPDs = dataManager.getUserCPDs(getActivity(), "title");
							cpdlistadapter = new CPDListAdapter(getActivity()
									.getApplicationContext(), useCPDs, getActivity());
							swipeListView.setAdapter(cpdlistadapter);
							cpdlistadapter.notifyDataSetChanged();
						
							closeChooseBox();
						}

					});
					sortByDate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same as the title choice, using the "date" key.
							useCPDs = dataManager.getUserCPDs(getActivity(), "date");
							cpdlistadapter = new CPDListAdapter(getActivity()
									.getApplicationContext(), useCPDs, getActivity());
							swipeListView.setAdapter(cpdlistadapter);
							cpdlistadapter.notifyDataSetChanged();
						
							closeChooseBox();
						}

					});
				} else {	
					closeChooseBox();
				}
			}

		});

		// The view's activated state is the filter flag. When off, the list shows all entries by
		// title; when on, it shows only flagged entries. It starts off.
		final ImageView flagButton = (ImageView) view.findViewById(R.id.flaggedButton);
		flagButton.setActivated(false);
		flagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				
				if (arg0.isActivated()) {
					arg0.setActivated(false);
					arg0.setBackgroundResource(R.drawable.flag_dissable);
					useCPDs = dataManager.getUserCPDs(getActivity(), "title");
				} else {
					arg0.setActivated(true);
					arg0.setBackgroundResource(R.drawable.flagged_list);
					useCPDs = dataManager.getFlaggedUserCPDs(getActivity());
				}

				cpdlistadapter = new CPDListAdapter(getActivity().getApplicationContext(),
						useCPDs, getActivity());
				swipeListView.setAdapter(cpdlistadapter);
				cpdlistadapter.notifyDataSetChanged();

			}
		});

		// Assigned before loadCPDs starts, so the task's onPostExecute finds it.
		pw = (ProgressBar) view.findViewById(R.id.progressBar);
		// The first load orders entries by "date" and downloads them off the UI thread.
		new loadCPDs().execute("date");


		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Search results replace the list until a later sort, filter or save reloads it.
				useCPDs = dataManager.searchCPDs(query);
				cpdlistadapter = new CPDListAdapter(getActivity().getApplicationContext(),
						useCPDs, getActivity());
				swipeListView.setAdapter(cpdlistadapter);
				cpdlistadapter.notifyDataSetChanged();

				// Null when no title matches; empty when only deleted (status 30) entries match.
				if (useCPDs == null || useCPDs.isEmpty())
					Toast.makeText(activity, "Sorry, your search found no matching CPD logs", Toast.LENGTH_SHORT).show();

				// Hides the keyboard after a submit. Returning true marks the query handled, so
				// SearchView does not also launch its default search.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the query only drops focus. The list keeps the last search results.
				if (newText.equals("") || newText.equals(null)) {
					searchView.clearFocus();
				}
				return true;
			}
		});
		reload();

		return view;
	}

	/**
	 * Sets up swipe behaviour: only left swipes reveal a row's back view, leaving 30% of the
	 * screen width of the front view showing. Width is multiplied before dividing, so a 1080 px
	 * screen gives 1080*30/100 = 324 px.
	 */
	private void reload() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		  Point size = new Point();
		  display.getSize(size);
		  int width = size.x;

		swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		swipeListView.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);

		swipeListView.setOffsetLeft( (width * 30 / 100));
			
		// Zero dp converts to zero pixels, so a right reveal would use no offset.
		swipeListView.setOffsetRight(convertDpToPixel(0f)); // right side
		swipeListView.setAnimationTime(0); // Animation time
		swipeListView.setSwipeOpenOnLongPress(true); // enable or disable
														// SwipeOpenOnLongPress
	}

	/**
	 * Scales dp by densityDpi/160 and truncates the result. For example, 10 dp at 480 dpi gives 30
	 * px, and 1.5 dp at 240 dpi gives 2.25, returned as 2.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp
				* (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return (int) px;
	}

	/**
	 * Static, so it relies on the static activity and panel; onCreateView must have run first so
	 * that reminderChoice exists. The entry is kept for the period buttons.
	 */
	public static void openReminderBox(UserCPD remind) {

		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.top_down);
		reminderChoice.startAnimation(animation);
		reminderChoice.setVisibility(View.VISIBLE);
		isReminderBoxVisible = true;
		reminderCPD = remind;
	}
	
	/**
	 * Saves the given entry directly, with no alarm and no progress bar; the list reloads in date
	 * order when the save finishes.
	 */
	public void changeReminder(UserCPD remind){
	
		
		reminderCPD = remind;
		
		new EditCpd().execute(reminderCPD);
		
	}

	/**
	 * Hides the reminder panel with the upward animation and clears its visibility flag.
	 */
	private static void closeReminderBox() {
		
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.top_up);
		reminderChoice.startAnimation(animation);
		reminderChoice.setVisibility(View.GONE);
		isReminderBoxVisible = false;
		
	}
	private void closeChooseBox() {
		Animation animation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.top_up);
		sortChoice.startAnimation(animation);
		sortChoice.setVisibility(View.GONE);
		isChooseBoxVisible = false;

	}

	/**
	 * Schedules a one-shot RTC_WAKEUP alarm at the calendar's time that broadcasts to
	 * AlarmReceiver, with the entry's title under "name".
	 */
	public void pushReminder(Calendar calendar) {

		

		long when = calendar.getTimeInMillis(); // notification time
		Intent intentAlarm = new Intent(getActivity(), AlarmReceiver.class);

		intentAlarm.putExtra("name", reminderCPD.getStrTitle());
		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);

		// set the alarm for particular time
		Random random = new Random();
		// A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
		// overwrite an earlier reminder unless the random number repeats.
		int ID = random.nextInt();
		alarmManager.set(AlarmManager.RTC_WAKEUP, when, PendingIntent
				.getBroadcast(getActivity(), ID, intentAlarm,
						PendingIntent.FLAG_UPDATE_CURRENT));
		
	}
	
	/**
	 * Sends one edited entry to DataManager.EditUserCPD in the background. A null result,
	 * including one from an I/O or JSON failure, shows "Error...".
	 */
	public class EditCpd extends AsyncTask<UserCPD, Void, String> {

		
		@Override
		protected String doInBackground(UserCPD... params) {
			
			String sucess = null;
			swipeListView.closeOpenedItems();
			try {
				
				sucess =  dataManager.EditUserCPD(params[0], activity, null);
				
			} catch (IOException e) {
			
			} catch (JSONException e) {
			
			}
			
			
			return sucess;
		}
		@Override
		protected void onPostExecute(String result) {
			pw.setVisibility(View.INVISIBLE);
			if(result == null){
				Toast.makeText(activity, "Error...", Toast.LENGTH_LONG).show();
			}
			// The list is always reloaded in date order afterwards, which drops any active sort,
			// flag filter or search.
			useCPDs = dataManager.getUserCPDs(activity, "date");
			cpdlistadapter = new CPDListAdapter(activity
					.getApplicationContext(), useCPDs, getActivity());
			swipeListView.setAdapter(cpdlistadapter);
			cpdlistadapter.notifyDataSetChanged();
		}

	}

	/**
	 * Downloads entries in the order named by the first argument. It returns "sucess" for a list,
	 * "no data" for null, and null when any exception is thrown.
	 */
	public class loadCPDs extends AsyncTask<String, Void, String> {
		
		
		
		
		@Override
		protected String doInBackground(String... arg0) {
			
			
			String status = null;
			// The list starts empty, so useCPDs is never null if the download throws before
			// assigning it.
			useCPDs = new ArrayList<UserCPD>();
			try {
				useCPDs = dataManager.downloadUserCPDs(activity, arg0[0]);
			} catch (IOException e) {
				return status;
			} catch (JSONException e) {
				return status;
			} catch (Exception e) {
				return status;
			}
			if (useCPDs != null)
				status = "sucess";
			else
				status = "no data";
			return status;
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			// "no data" only hides the progress bar; null shows "Error...".
			pw.setVisibility(View.INVISIBLE);
			if (result != null) {
				if (!(result.equals(null))) {
					if (result.equals("sucess")) {
						try {

							// Failures here, for example getActivity() returning null after the
							// fragment detaches, end the update without a message.
							cpdlistadapter = new CPDListAdapter(
									getActivity().getApplicationContext(),
									useCPDs, getActivity());
							swipeListView.setAdapter(cpdlistadapter);
							cpdlistadapter.notifyDataSetChanged();

						} catch (Exception e) {
							return;
						}
					}
				}
			} else {
				try{
					Toast.makeText(getActivity(), "Error...", Toast.LENGTH_LONG).show();
				}catch (Exception e){
					return;
				}
			}

		}

	}
	
	/**
	 * A no-op receiver, so mCallbacks is never null while no host is attached.
	 */
	private static Callbacks sCallbacks = new Callbacks() {
		@Override
		public void onCPDItemSelected(String id) {
		}
	};
	private Callbacks mCallbacks = sCallbacks;

	/**
	 * The host becomes the receiver of row taps. Checking here makes a host without Callbacks fail
	 * at attach rather than at its first tap.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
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
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onCPDItemSelected(String id);
	}

	/**
	 * Replaces the tap receiver; the next onAttach or onDetach overwrites it.
	 */
	public void setmCallbacks(Callbacks mCallbacks) {
		this.mCallbacks = mCallbacks;
	}
	
}
