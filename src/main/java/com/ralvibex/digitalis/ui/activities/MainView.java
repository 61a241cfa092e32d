/*
 * Home screen fragment with a four-tile navigation grid and a list of titles from two RSS feeds.
 * Clicks go through Callbacks to the host activity, or to a no-op implementation while detached.
 * getDataFirst loads the first feed into the title, link and pubDate lists. On success it starts
 * getDataSecond, which passes the same lists to DataManager for the second feed and then attaches
 * the list adapter. The progress bar stays visible until a step fails or the list is shown.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.adapters.GridviewAdapter;
import com.ralvibex.digitalis.ui.adapters.RssFeedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MainView extends Fragment {


    ListView listview;
    RssFeedListAdapter adapter;
    ArrayList<String> title;
    /**
     * Parallel to title: the row at position i opens link i.
     */
    public ArrayList<String> link;
    ArrayList<String> pubDate;
    public ImageView menuButton;
    ProgressBar pw;

    /**
     * Starts as the no-op implementation, so events before onAttach do nothing.
     */
    private Callbacks mCallbacks = sCallbacks;

    public interface Callbacks {
        public void onGridItemSelected(int index);

        public void onListItemSelected(String link);

        public void onMenuButtonSelected();

    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onGridItemSelected(int index) {
        }

        @Override
        public void onListItemSelected(String link) {
        }

        @Override
        public void onMenuButtonSelected() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_view, null);

        GridView gridview = (GridView) view.findViewById(R.id.navigateItems);

        menuButton = (ImageView) view.findViewById(R.id.menuButton);
        listview = (ListView) view.findViewById(R.id.object_list);
        ((MainSlidingActivity) getActivity()).getActionBar().setTitle("");

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                // Relies on link being index-aligned with the titles the adapter shows, since the
                // adapter gets titles only.
                mCallbacks.onListItemSelected(link.get(position));
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallbacks.onMenuButtonSelected();
            }
        });

        // Tile order must match the position switch in MainSlidingActivity.onGridItemSelected.
        ArrayList<Integer> icons = new ArrayList<Integer>();

        icons.add(R.drawable.mycpd_active);
        icons.add(R.drawable.link_active);
        icons.add(R.drawable.findcpd_active);
        icons.add(R.drawable.reference_active);

        ArrayList<String> names = new ArrayList<String>();

        names.add("MY CPD");
        names.add("LINKS");
        names.add("MY FEED");
        names.add("NEWS & JOURNALS");

        gridview.setAdapter(new GridviewAdapter(icons, names, getActivity()));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                mCallbacks.onGridItemSelected(position);
            }
        });

        pw = (ProgressBar) view.findViewById(R.id.progressBar);

        pw.setVisibility(View.VISIBLE);

        // Fresh lists for each new view; both tasks pass them to DataManager.
        title = new ArrayList<String>();
        link = new ArrayList<String>();
        pubDate = new ArrayList<String>();

        // Starts the two-step load; the second feed is fetched only after the first succeeds.
        new getDataFirst()
                .execute("http://cpd-portal.example/category/homescreen/feed");

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Attaching to a host that doesn't implement Callbacks fails immediately.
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
     * The value set here is replaced again by onAttach and onDetach.
     */
    public void setmCallbacks(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public class getDataFirst extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                // The lists and tag names go to getRssData, and the returned map then replaces the
                // three fields. A key missing from the map leaves that field null. Any exception
                // leaves result null, which hides the progress bar with no list.
                HashMap<String, ArrayList<String>> data = DataManager.getInstance(getActivity()).getRssData(
                        arg0[0], title, link, pubDate, "title", "link",
                        "pubDate");

                title = data.get("title");
                link = data.get("link");
                pubDate = data.get("pubDate");

                result = "sucess";
            } catch (Exception e) {

            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result == null) {
                    pw.setVisibility(View.INVISIBLE);
                } else {

                    if (result.equals("sucess")) {
                        // The second feed is fetched only after the first succeeded; otherwise the
                        // progress bar is hidden.
                        new getDataSecond().execute("http://feeds.feedburner.com/co/SpsB");
                    } else {
                        pw.setVisibility(View.INVISIBLE);
                    }

                }
            } catch (Exception e) {
            }
        }

    }

    public class getDataSecond extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                // The returned map is not used here, so entries from this feed appear only if
                // getRssData adds them to the lists passed in.
                DataManager.getInstance(getActivity()).getRssData(
                        arg0[0], title, link, pubDate, "title", "link",
                        "pubDate");
                result = "sucess";
            } catch (Exception e) {

            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result == null) {
                    pw.setVisibility(View.INVISIBLE);
                } else {

                    if (result.equals("sucess")) {
                        // The adapter receives titles only; row clicks take the URL from link by
                        // position.
                        adapter = new RssFeedListAdapter(title, null,
                                getActivity(), false);

                        listview.setAdapter(adapter);

                        pw.setVisibility(View.INVISIBLE);
                    } else {
                        pw.setVisibility(View.INVISIBLE);
                    }

                }
            } catch (Exception e) {
                // Any failure while building the list still hides the progress bar.
                pw.setVisibility(View.INVISIBLE);
            }
        }

    }
}
