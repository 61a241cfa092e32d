package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.PDP;
import com.ralvibex.digitalis.ui.adapters.PDPListAdapter;
import com.ralvibex.digitalis.ui.componants.swipelistview.BaseSwipeListViewListener;
import com.ralvibex.digitalis.ui.componants.swipelistview.SwipeListView;

import java.util.ArrayList;

/**
 * Lists the user's PDPs in a swipe list. A row's back view holds play/pause, done, share and
 * delete (handled by PDPListAdapter); a tap on the front opens the PDP for editing, and the add
 * button opens a new PDP form.
 */
public class PDPListView extends Fragment {

    /**
     * Static so that PDPListAdapter can close the opened rows.
     */
    public static SwipeListView swipeListView;
    PDPListAdapter pdpListAdapter;
    ProgressBar pw;

    public PDPListView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdp_list_view, null);
        ((MainSlidingActivity) getActivity()).getActionBar().setTitle(
                Html.fromHtml("<font color=\"#FFFFFF\">PDP</font>"));

        swipeListView = (SwipeListView) view.findViewById(R.id.pdp_list);
        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // The adapter's own list, which it replaces after every status change.
                Bundle b = new Bundle();
                b.putParcelable("editPdp", pdpListAdapter.getItem(position));
                mCallbacks.onPPDItemSelected(b);
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        swipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        swipeListView.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);
        swipeListView.setOffsetLeft(size.x * 30 / 100);
        swipeListView.setOffsetRight(0);
        swipeListView.setAnimationTime(0);
        swipeListView.setSwipeOpenOnLongPress(true);

        ImageView add = (ImageView) view.findViewById(R.id.addPDP);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onAddPDPSelected();
            }
        });

        pw = (ProgressBar) view.findViewById(R.id.progressBar);
        new LoadPDPs().execute();
        return view;
    }

    /**
     * Downloads the user's PDPs into the database, then lists them from there. A failed download
     * still lists what the database holds.
     */
    public class LoadPDPs extends AsyncTask<String, Void, ArrayList<PDP>> {
        Activity activity = getActivity();

        @Override
        protected ArrayList<PDP> doInBackground(String... params) {
            DataManager dm = DataManager.getInstance(activity);
            try {
                dm.downloadPDPs(activity);
            } catch (Exception e) {
            }
            return dm.getPDPs();
        }

        @Override
        protected void onPostExecute(ArrayList<PDP> pdps) {
            pw.setVisibility(View.INVISIBLE);
            pdpListAdapter = new PDPListAdapter(activity, pdps, activity);
            swipeListView.setAdapter(pdpListAdapter);
        }
    }

    /**
     * Do-nothing callbacks used while no activity is attached.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onPPDItemSelected(Bundle b) {
        }

        @Override
        public void onAddPDPSelected() {
        }
    };
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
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
     * Callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {
        /**
         * A PDP row was tapped; the Bundle holds the PDP under "editPdp".
         */
        public void onPPDItemSelected(Bundle b);

        public void onAddPDPSelected();
    }
}
