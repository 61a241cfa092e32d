/*
 * Lists the user's feed entries and reports taps to the host activity. onCreateView wires up the
 * list and progress bar, then starts MyFeedAync, which fetches entries through DataManager off the
 * main thread and fills the list in onPostExecute. A tapped entry is packed into a Bundle and
 * passed to mCallbacks. mCallbacks is the host activity between onAttach and onDetach and the
 * no-op sCallbacks otherwise, so taps are dropped while detached.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.MyFeed;
import com.ralvibex.digitalis.ui.adapters.MyFeedAdapter;

import java.util.List;

public class MyfeedFragment extends Fragment {
   private List<MyFeed> myfeedList;

    /**
     * Shared no-op listener, so mCallbacks is never null and calls need no null check.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onFeedItemSelected(Bundle feed) {
        }
    };
    private Callbacks mCallbacks = sCallbacks;
    ListView listViewMyFeed;
    MyFeedAdapter myFeedAdapter;
    ProgressBar progressBar;

    public MyfeedFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        View rootView = inflater.inflate(R.layout.activity_my_feed, null);
        ((MainSlidingActivity)getActivity()).getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">MY FEED</font>"));
        listViewMyFeed = (ListView) rootView.findViewById(R.id.listViewMyFeed);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
       listViewMyFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle feedDetail = new Bundle();
                // The key "myfeed" must match the one MyfeedDetailFragment reads from its
                // arguments. Taps can only arrive once the adapter is set, because the list has no
                // rows before the load finishes.
                feedDetail.putParcelable("myfeed", myFeedAdapter.getItem(position));


                mCallbacks.onFeedItemSelected(feedDetail);
            }

        });
        // A fresh load starts every time the view is created, for example after returning from the
        // back stack.
        new MyFeedAync().execute();

        return rootView;
    }
    @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // Activities containing this fragment must implement its callbacks.
            if (!(activity instanceof Callbacks)) {
                // Failing fast here keeps the cast on the next line from failing later with a less
                // clear error.
                throw new IllegalStateException("Activity must implement fragment's callbacks.");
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
         * Replaces the listener directly; a later onAttach or onDetach overwrites whatever is set
         * here.
         */
        public void setmCallbacks(Callbacks mCallbacks) {
            this.mCallbacks = mCallbacks;
        }

        /**
         * Callback interface that all activities containing this fragment must
         * implement. This mechanism allows activities to be notified of item
         * selections.
         */
        public interface Callbacks {


            void onFeedItemSelected(Bundle feed);
        }


 public  class MyFeedAync extends AsyncTask<String, Void, List<MyFeed>> {

        /**
         * Runs on a background thread. Any exception ends in a null result, which onPostExecute
         * treats as a failed load.
         */
        protected List<MyFeed> doInBackground(String... args) {
            try {
                // The result is also kept in myfeedList as a field, besides being returned.
                myfeedList = DataManager.getInstance( getActivity()).getMyFeed(getActivity());
            } catch (Exception e) {
                String err = e.getMessage();
               return null;
            }
            return myfeedList;
        }


        protected void onPostExecute(final List<MyFeed> myFeeds) {
            // The adapter is built only from a loaded list (MyFeedAdapter needs one), and the
            // progress bar is hidden in either case.
            if (myFeeds != null) {
                myFeedAdapter = new MyFeedAdapter( getActivity(), myFeeds);
                listViewMyFeed.setAdapter(myFeedAdapter);
            }
            // The list is made visible even when the load failed, so the user sees an empty list
            // rather than a spinner.
            listViewMyFeed.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);


            // myFeeds is null when loading failed
            if (myFeeds != null) {
                // Logs each entry's URL under the "MyFeed" tag, prefixed with "dw".
                for (MyFeed feed: myFeeds ) {
                    Log.d("MyFeed","dw"+feed.getUrl());
                }
            }



        }

    }

}
