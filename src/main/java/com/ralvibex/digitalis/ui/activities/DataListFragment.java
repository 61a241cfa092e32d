/*
 * Loads an RSS feed from the URL in its arguments on a background task and lists its titles,
 * adding publication dates when the view argument is "news". DataManager.getRssData returns the
 * title, link and pubDate lists, and they replace this fragment's lists. A progress bar shows
 * until the load ends. Tapping a row passes that row's link to the hosting activity, which must
 * implement Callbacks.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.adapters.RssFeedListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DataListFragment extends Fragment{

    /**
     * This fragment's links. Row positions match it because titles and links come from the same
     * getRssData call.
     */
    public ArrayList<String> link;

    public static interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onDateItemSelected(String link);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onDateItemSelected(String link) {
        }

    };

    private Callbacks mCallbacks = sCallbacks;

    RssFeedListAdapter adapter;
    ListView listview;
    ArrayList<String> title,pubDate;
    String urlString,view;
    ProgressBar pw;
    /**
     * Returns null instead of throwing when the connection or stream cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
    public DataListFragment(){}

    /**
     * A view value of "news" shows titles with publication dates. Any other value shows titles
     * only. Both are kept in the arguments, which the framework hands back when it recreates the
     * fragment through the empty constructor.
     */
    public DataListFragment(String url,String view) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("view", view);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the URL and view type that the two-argument constructor stored in the arguments.
        urlString = getArguments().getString("url");
        view = getArguments().getString("view");
        View rootView = inflater.inflate(
                R.layout.news_journals_list_views, null);
        LinearLayout l=(LinearLayout)rootView.findViewById(R.id.header);
        // The header is hidden and the list is stretched to fill its parent.
        l.setVisibility(View.GONE);
        listview=(ListView
                )rootView.findViewById(R.id.object_list);
        RelativeLayout.LayoutParams r=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        listview.setLayoutParams(r);
        // Fresh empty lists for each view. They are passed to getRssData and hold what the list
        // shows until the load replaces them.
        title=new ArrayList<String>();
        link=new ArrayList<String>();pubDate=new ArrayList<String>();
        pw=(ProgressBar)rootView.findViewById(R.id.progressBar);
        new getData().execute();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Uses the link list that the load put in place, whose positions line up with the
                // titles shown.
                mCallbacks.onDateItemSelected(String.valueOf(link.get(position)));
            }
        });
        return rootView;
    }
    public class getData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Stays null when getRssData throws, which onPostExecute treats as a failed load.
            String message=null;

            try {
                // The map's keys are the names passed in the last three arguments, so each list is
                // fetched by the same name.
                HashMap<String,ArrayList<String>> data=DataManager.getInstance(getActivity()).getRssData(urlString,title,link,pubDate,"title","link","pubDate");
                title=data.get("title");
                link=data.get("link");
                pubDate=data.get("pubDate");
                message="sucess";
            }catch (Exception e){}

            return message;

        }
        @Override
        protected void onPostExecute(String message) {
            // After a failed load no adapter is built here, and the progress bar is still hidden
            // below.
            if(message != null){
                if(message.equals("sucess")) {
                    if(!view.equals("news"))
                        adapter = new RssFeedListAdapter(title, null, getActivity(),false);
                    else
                        adapter = new RssFeedListAdapter(title,pubDate, getActivity(),true);
                }
            }
            listview.setAdapter(adapter);
            pw.setVisibility(View.INVISIBLE);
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
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }
    /**
     * Replaces the callbacks directly, without the interface check that onAttach makes.
     */
    public void setmCallbacks(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

}
