/*
 * Loads the user's feed through DataManager on a background task as soon as the activity is
 * created, and shows it in a ListView with MyFeedAdapter. Any exception during loading yields
 * null, which leaves the list without an adapter. After a successful load, each item's title is
 * also logged.
 */
package com.ralvibex.digitalis.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.MyFeed;
import com.ralvibex.digitalis.ui.adapters.MyFeedAdapter;

import java.util.List;

public class MyfeedActivity extends ActionBarActivity {

	ListView listViewMyFeed;
	MyFeedAdapter myFeedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feed);

		listViewMyFeed = (ListView) findViewById(R.id.listViewMyFeed);

		new MyFeedAync().execute();

	}

	/**
	 * The String parameters are unused; execute is called without arguments.
	 */
	public class MyFeedAync extends AsyncTask<String , Void, List<MyFeed>> {

		private List<MyFeed> myfeedList;

		@Override
		protected List<MyFeed> doInBackground(String... params) {
			try {
				myfeedList = DataManager.getInstance(MyfeedActivity.this).getMyFeed(MyfeedActivity.this);
			} catch (Exception exception) {
				// The message is read and discarded, so the failure leaves no trace.
				exception.getMessage();
				return null;
			}
			return myfeedList;
			}

		@Override
		protected void onPostExecute(List<MyFeed> myFeedlist) {

			// A null list (the load failed) sets no adapter, as MyFeedAdapter needs a list.
			if (myFeedlist != null) {
				myFeedAdapter = new MyFeedAdapter(MyfeedActivity.this, myFeedlist);
				listViewMyFeed.setAdapter(myFeedAdapter);
				for (MyFeed myFeed: myFeedlist ) {
					Log.d("MyFeed", "dw"+ myFeed.getTitle());
						
				}
			}
		}

	}

}
