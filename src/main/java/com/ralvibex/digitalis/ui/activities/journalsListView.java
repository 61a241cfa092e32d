/*
 * Loads the journal list in the background and shows it as tappable rows. onCreateView reads the
 * "parant" argument, prepares the views and starts the getJournals task. That task fills
 * journalList through DataManager, then installs a JournalListAdapter and hides the progress bar.
 * A row tap either opens DataListView with the journal's URL or hands the URL to mCallbacks. The
 * host activity must implement Callbacks, since onAttach rejects it otherwise; onDetach swaps in a
 * no-op.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.Journal;
import com.ralvibex.digitalis.ui.adapters.JournalListAdapter;

import java.util.ArrayList;

public class journalsListView extends Fragment {

    ListView listview;
    /**
     * Starts as the no-op sCallbacks and is replaced by the host activity in onAttach, so a
     * selection made while detached goes nowhere.
     */
    private Callbacks mCallbacks = sCallbacks;
    JournalListAdapter journalListAdapter;
    /**
     * Filled by getJournals on its worker thread and read by the click handler, so a tap's
     * position indexes the same list the adapter shows.
     */
    ArrayList<Journal> journalList;
    ProgressBar pw;
    String parant;

    /**
     * Leaves the arguments unset, and onCreateView reads them with no null check, so the fragment
     * needs the one-argument constructor.
     */
    public journalsListView() {
    }

    /**
     * With "activity", a row tap starts DataListView. Any other value sends the URL through
     * mCallbacks instead. It is kept in the arguments, so it survives recreation.
     */
    public journalsListView(String parant) {
        Bundle args = new Bundle();
        args.putString("parant", parant);
        setArguments(args);
    }

    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onJournalsItemSelected(String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parant = getArguments().getString("parant");
        View rootView = inflater.inflate(R.layout.news_journals_list_views, null);
        // The cast fails when the host is not MainSlidingActivity or has no action bar; the
        // exception is swallowed and the title stays as it was.
        try {
            ((MainSlidingActivity) getActivity()).getActionBar()
                    .setTitle(Html.fromHtml("<font color=\"#FFFFFF\">JOURNALS</font>"));
        } catch (Exception e) {
        }

        // Relaxes the thread policy so StrictMode does not flag disk or network work on this
        // thread; it is applied only on API level 9 and up, where StrictMode exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        LinearLayout linear = (LinearLayout) rootView.findViewById(R.id.header);
        linear.setVisibility(View.GONE);

        listview = (ListView) rootView.findViewById(R.id.object_list);
        pw = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Loading starts before the click listener is set; the progress bar stays visible until
        // onPostExecute installs the adapter.
        new getJournals().execute();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Only the exact literal "activity" opens DataListView; any other value, including
                // an empty one, takes the callback branch.
                if (parant.equals("activity")) {
                    Intent j = new Intent(getActivity(), DataListView.class);
                    j.putExtra("url", journalList.get(position).getJournalUrl());
                    j.putExtra("view", "journals");
                    startActivity(j);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                } else {
                    mCallbacks.onJournalsItemSelected(journalList.get(position).getJournalUrl());
                }

            }
        });
        return rootView;
    }

    private static Callbacks sCallbacks = new Callbacks() {

        @Override
        public void onJournalsItemSelected(String id) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throwing here makes a host without Callbacks fail at attach time rather than on the
        // first tap.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    public void setmCallbacks(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }


    /**
     * As an inner class, the task writes straight into the fragment's journalList field and views.
     */
    public class getJournals extends AsyncTask<String, Void, String> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected String doInBackground(String... params) {

            String sucess = null;
            try {
                DataManager dm = DataManager.getInstance(getActivity());
                journalList = dm.getJournals(getActivity());
                // Marker string that onPostExecute checks; any exception leaves null, and the
                // message is read but not shown.
                sucess = "sucess";
            } catch (Exception me) {
                String msg = me.getMessage();
                sucess = null;
            }
            return sucess;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // On a null result the condition throws and the catch only logs it, so no adapter
                // is set and the progress bar stays visible.
                if (!result.equals(null) && result.equals("sucess")) {

                    journalListAdapter = new JournalListAdapter(journalList, getActivity());
                    listview.setAdapter(journalListAdapter);
                    pw.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
