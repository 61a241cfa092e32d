/*
 * Provides the same News and Journals tabs as an embeddable fragment, reusing the news_journals
 * layout with its header hidden. Its tab listener keeps one list fragment attached inside
 * realtabcontent at a time, detaching both tagged lists and then attaching the selected one, or
 * adding it on first use. The lists are created with the "fragment" argument. With that argument,
 * NewsListView reports a click through its Callbacks to the hosting activity instead of opening
 * DataListView itself.
 */
package com.ralvibex.digitalis.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.ralvibex.digitalis.R;

public class NewsAndJurnalsFragment extends Fragment {
	
	TabHost tHost;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied; the
		// TabHost is therefore given explicit match-parent parameters below.
		View rootView = inflater.inflate(R.layout.news_journals,null);
		LinearLayout heasder = (LinearLayout)rootView.findViewById(R.id.header);
		// Hidden so that only the tabs and their lists show when this layout is embedded.
		heasder.setVisibility(View.GONE);
		tHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		tHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tHost.setup();
	    OnTabChangeListener listener = new OnTabChangeListener() {
	        @Override
	        public void onTabChanged(String tabId) {
	        	// The lists go into this fragment's child fragment manager, as their container is
	        	// inside this fragment's view; they are found by tag there.
	        	FragmentManager fragmentManager = getChildFragmentManager();
	            NewsListView newsListView   = (NewsListView)fragmentManager.findFragmentByTag("news");        
	            journalsListView journalsListView  = (journalsListView)fragmentManager.findFragmentByTag("jounals");        

	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	   
	            if(newsListView != null)
	                fragmentTransaction.detach(newsListView);

	            if(journalsListView != null)
	                fragmentTransaction.detach(journalsListView);

	            // Tab id "journals", and any id other than "news", selects the journals list,
	            // which is stored under the tag "jounals".
	            if(tabId.equalsIgnoreCase("news")){
	                if(newsListView == null){
	                    fragmentTransaction.add(R.id.realtabcontent,new NewsListView("fragment"),"news");
	                }else{
	                    fragmentTransaction.attach(newsListView);
	                }
	            }else{
	                if(journalsListView == null){
	                    fragmentTransaction.add(R.id.realtabcontent,new journalsListView("fragment"),"jounals");
	                }else{
	                    fragmentTransaction.attach(journalsListView);
	                }
	            }
	            fragmentTransaction.commit();
	        }
	    };
	    tHost.setOnTabChangedListener(listener);
	    
	    TabSpec tSpecNews = tHost.newTabSpec("news");
	    tSpecNews.setIndicator("News", getResources().getDrawable(R.drawable.tab_selector));
	    // Tab content is a DummyTabContent built on the host activity; the visible lists come from
	    // the child fragment transactions.
	    tSpecNews.setContent(new DummyTabContent(getActivity()));
	    tHost.addTab(tSpecNews);

	    TabSpec tSpecJurnals = tHost.newTabSpec("journals");
	    tSpecJurnals.setIndicator("Journals", getResources().getDrawable(R.drawable.tab_selector));
	    tSpecJurnals.setContent(new DummyTabContent(getActivity()));
	    tHost.addTab(tSpecJurnals);	
	    // Robolectric's TabHost selects no tab on addTab; on a device the first tab is already current.
	    tHost.setCurrentTab(0);
	    
	    return rootView;
	}
}
