/*
 * Hosts a two-tab screen, News and Journals, where each tab swaps a list fragment into the
 * realtabcontent container of the news_journals layout. The tab-change listener detaches whichever
 * list fragments the fragment manager holds under the tags "news" and "jounals". It then attaches
 * the list for the selected tab, or creates it with the "activity" argument the first time, so one
 * list shows at a time and each keeps its instance. Item selections reported by the lists open
 * DataURLView with the chosen url.
 */
package com.ralvibex.digitalis.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.ralvibex.digitalis.R;

/**
 * NewsListView's onAttach throws IllegalStateException unless its host implements its Callbacks,
 * so implementing these interfaces is required.
 */
public class NewsAndJournals extends FragmentActivity implements
                        NewsListView.Callbacks, journalsListView.Callbacks{
		
		/**
		 * Assigned in onCreate; setup() must run on it before any tab is added.
		 */
		TabHost tHost;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.news_journals);
			tHost = (TabHost) findViewById(android.R.id.tabhost);
		    tHost.setup();
		    OnTabChangeListener listener = new OnTabChangeListener() {
		        @Override
		        public void onTabChanged(String tabId) {
		        	FragmentManager fragmentManager = getSupportFragmentManager();
		            NewsListView newsListView   = (NewsListView)fragmentManager.findFragmentByTag("news");        
		            journalsListView journalsListView  = (journalsListView)fragmentManager.findFragmentByTag("jounals");        

		            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		   
		            if(newsListView != null)
		                fragmentTransaction.detach(newsListView);

		            if(journalsListView != null)
		                fragmentTransaction.detach(journalsListView);

		            // Any tab id other than "news", case ignored, takes the journals branch; that
		            // tab is registered as "journals" but its fragment is stored and looked up
		            // under the tag "jounals".
		            if(tabId.equalsIgnoreCase("news")){
		                if(newsListView == null){
		                    fragmentTransaction.add(R.id.realtabcontent,new NewsListView("activity"),"news");
		                }else{
		                    fragmentTransaction.attach(newsListView);
		                }
		            }else{
		                if(journalsListView == null){
		                    fragmentTransaction.add(R.id.realtabcontent,new journalsListView("activity"),"jounals");
		                }else{
		                    fragmentTransaction.attach(journalsListView);
		                }
		            }
		            fragmentTransaction.commit();
		        }
		    };
		    // Registered before the tabs are added, so the listener is already in place when the
		    // first tab becomes current.
		    tHost.setOnTabChangedListener(listener);
		    
		    TabSpec tSpecNews = tHost.newTabSpec("news");
		    tSpecNews.setIndicator("News", getResources().getDrawable(R.drawable.tab_selector));
		    // The TabHost itself only gets a DummyTabContent; the visible list is placed in
		    // realtabcontent by the listener's transaction.
		    tSpecNews.setContent(new DummyTabContent(getBaseContext()));
		    tHost.addTab(tSpecNews);

		    TabSpec tSpecJurnals = tHost.newTabSpec("journals");
		    tSpecJurnals.setIndicator("Journals", getResources().getDrawable(R.drawable.tab_selector));
		    tSpecJurnals.setContent(new DummyTabContent(getBaseContext()));
		    tHost.addTab(tSpecJurnals);		    
		    // Robolectric's TabHost selects no tab on addTab; on a device the first tab is already current.
		    tHost.setCurrentTab(0);
		}
		

		@Override
		public void onJournalsItemSelected(String url) {
			// Both callbacks start DataURLView the same way, passing the selected url as the "url"
			// extra.
			Intent intent = new Intent(getApplicationContext(), DataURLView.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@Override
		public void onNewsItemSelected(String url) {
			Intent intent = new Intent(getApplicationContext(), DataURLView.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
}
