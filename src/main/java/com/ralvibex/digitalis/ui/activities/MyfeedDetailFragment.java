/*
 * Shows one feed entry's web page: reads the MyFeed parcelable stored under the "myfeed" argument
 * key and loads its URL into the layout's WebView.
 */
package com.ralvibex.digitalis.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.entities.MyFeed;

public class MyfeedDetailFragment extends Fragment {
    WebView webView;
    private MyFeed myfeed;


    public MyfeedDetailFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_feed_detail, null);
        webView = (WebView) rootView.findViewById(R.id.webView);
        // A plain WebViewClient makes links the user follows load inside this WebView instead of
        // being handed off to another app.
        webView.setWebViewClient(new WebViewClient());
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("myfeed")) {
            myfeed = arguments.getParcelable("myfeed");

        }
        // Without arguments or without the "myfeed" key, myfeed stays null and the WebView is left
        // blank.
        if (myfeed != null) {
            webView.loadUrl(myfeed.getUrl());
        }

        return rootView;

    }


}
