/*
 * Full-screen web page for the "url" extra of the launching Intent, which DataListView sends for a
 * tapped row. The WebView loads that URL, and the back and forward buttons step through its
 * history.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralvibex.digitalis.R;

public class DataURLView extends Activity {

	Button backward, forward;
	ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_detail_view);

		Intent intent = getIntent();
		String urlString = intent.getStringExtra("url");
		
		final WebView webView = (WebView) findViewById(R.id.web_content);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		webView.loadUrl(urlString);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		backward = (Button)findViewById(R.id.previousButton);
		forward =(Button)findViewById(R.id.forwardButton);
		backward.setText("<");
		forward.setText(">");
		backward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					webView.goBack();
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			webView.goForward();

			}
		});
	}
	
	private class MyWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		// Hides the progress bar once any page finishes and enables each button only when history
		// exists in that direction; nothing here disables them again.
		progressBar.setVisibility(View.INVISIBLE);
		if(view.canGoBack()){
		backward.setEnabled(true);
		}
		if(view.canGoForward()){
		forward.setEnabled(true);
		}
	
		
	}

		}

}
