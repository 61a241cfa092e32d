package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.NewsFeed;
import com.ralvibex.digitalis.ui.adapters.NewsListAdapter;

import java.util.ArrayList;

/**
 * Lists news feeds loaded in the background. parant decides whether a click opens DataListView
 * directly or is passed to the host callback.
 */
public class NewsListView extends Fragment {
	ArrayList<NewsFeed> newsList;
	ListView listview;
	ProgressBar pw;
	NewsListAdapter newsListAdapter;
	String parant;
	/**
	 * The framework recreates fragments through this constructor; parant comes back from the
	 * arguments.
	 */
	public NewsListView(){
		
	}
	
	public NewsListView(String name){
		Bundle args = new Bundle();
		args.putString("parant", name);
		setArguments(args);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	parant = getArguments().getString("parant");
    	View rootView = inflater.inflate(R.layout.news_journals_list_views,null);
    	// The title is only set when the host is MainSlidingActivity. Any other host throws here,
    	// and the exception is ignored.
    	try {
    		((MainSlidingActivity) getActivity()).getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">NEWS</font>"));

    	} catch(Exception e) {

    	}
    	LinearLayout heasder = (LinearLayout)rootView.findViewById(R.id.header);
		heasder.setVisibility(View.GONE);
    	listview = (ListView)rootView.findViewById(R.id.object_list);
    	pw =(ProgressBar)rootView.findViewById(R.id.progressBar);
    	// The list stays empty and the progress bar visible until the task's onPostExecute sets
    	// the adapter.
    	new getNews().execute();
    	listview.setOnItemClickListener(new OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the exact value "activity" opens DataListView with view "news". Anything
				// else goes to mCallbacks, which is the no-op sCallbacks while detached.
				if(parant.equals("activity")){
					Intent i = new Intent(getActivity(), DataListView.class);
					i.putExtra("url", newsList.get(position).getNewsFeedUrl());
					i.putExtra("view","news");
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					mCallbacks.onNewsItemSelected(newsList.get(position).getNewsFeedUrl());
				}
			}
        });
                
            
        return rootView;
    }
    
    /**
     * Loads feeds off the UI thread. It always returns "sucess", so even after a failed load the
     * adapter is built from whatever newsList holds.
     */
    public class getNews extends AsyncTask<String,Void, String>{

		@Override
		protected String doInBackground(String... params) {
			
			try{
				DataManager dataManager = DataManager.getInstance(getActivity());
				// getActivity() is read on the background thread and is null if the fragment has
				// been detached. Any exception from the load is ignored.
				newsList = dataManager.getNewsFeeds(getActivity());
			}catch(Exception e){
				
			}
			return "sucess";
		}
		
		@Override
		protected void onPostExecute(String message) {
			// If building the adapter throws, the progress bar stays visible.
			try{
				if(!message.equals(null)){
					if(message.equals("sucess")){
						newsListAdapter = new NewsListAdapter(newsList,getActivity());
						listview.setAdapter(newsListAdapter);
						listview.invalidate();
						pw.setVisibility(View.INVISIBLE);
					}
				}
			}catch(Exception e){
				e.getMessage();
			}
			
		}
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
        public void onNewsItemSelected(String url);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onNewsItemSelected(String url) {
        }
    };

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sCallbacks;
    
    /**
     * This throws for any host that does not implement Callbacks, even when parant is "activity"
     * and the callback would never be used.
     */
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
	 * Replaces the host callback, but the next onAttach or onDetach overwrites it again.
	 */
	public void setmCallbacks(Callbacks mCallbacks) {
		this.mCallbacks = mCallbacks;
	}
}
