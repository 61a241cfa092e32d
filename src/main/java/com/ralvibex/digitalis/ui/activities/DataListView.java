/*
 * Shows an RSS feed as a tappable list. onCreate reads the feed URL from the launching Intent,
 * shows a progress dialog and starts getData, which fetches the title, link and pubDate lists
 * through DataManager off the main thread. onPostExecute builds the adapter, adding publication
 * dates only when the "view" extra is "news", and then dismisses the dialog. Tapping a row opens
 * DataURLView with the link at the same position, so the link list must stay index-aligned with
 * the titles shown.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.adapters.RssFeedListAdapter;
import com.ralvibex.digitalis.ui.dialogs.ProgressDialogPopup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DataListView extends Activity {

	ListView listview;
	ArrayList title, pubDate;
	Intent intent;
	String urlString, parant;
	RssFeedListAdapter adapter;
	/**
	 * Static, so it is replaced on every onCreate and again by getData; the row click listener
	 * reads whatever list it holds at tap time.
	 */
	public static ArrayList link;
	ProgressDialogPopup progressDialog;

	/**
	 * Returns null instead of throwing when the connection or its stream cannot be opened.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_journals_list_views);
		intent = getIntent();
		urlString = intent.getStringExtra("url");
		parant = intent.getStringExtra("parant");
		listview = (ListView) findViewById(R.id.object_list);
		title = new ArrayList<>();
		link = new ArrayList<>();
		pubDate = new ArrayList<>();
		progressDialog = new ProgressDialogPopup(DataListView.this);
		progressDialog.show();
		new getData().execute();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				Intent intent = new Intent(DataListView.this, DataURLView.class);
				intent.putExtra("url", String.valueOf(link.get(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});
	}

	public class getData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			try {

				HashMap<String, ArrayList<String>> records;
				records = DataManager.getInstance(DataListView.this.getApplicationContext()).getRssData(urlString,
						title, link, pubDate, "title", "link", "pubDate");
				title = records.get("title");
				link = records.get("link");
				pubDate = records.get("pubDate");
				// onPostExecute matches this exact string, spelling included, to tell success from
				// failure.
				data = "sucess";
			} catch (Exception e) {
				data = null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (data != null && data.equals("sucess")) {
				// The launching Intent must carry a "view" extra, or this call throws
				// NullPointerException; any value other than "news" hides the dates.
				if (!intent.getStringExtra("view").equals("news")) {
					adapter = new RssFeedListAdapter(title, null, DataListView.this, false);
				} else {
					adapter = new RssFeedListAdapter(title, pubDate, DataListView.this, true);
				}
			}

			// When the fetch failed, adapter is still null on a first load, so the list stays
			// empty, but the dialog is still dismissed.
			listview.setAdapter(adapter);
			progressDialog.dismiss();
		}
	}
}
