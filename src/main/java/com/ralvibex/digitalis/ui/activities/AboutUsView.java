package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvibex.digitalis.R;

/**
 * About screen: what the app is for.
 */
public class AboutUsView extends Fragment {

    public AboutUsView() {
    }

    public AboutUsView(Activity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainSlidingActivity) getActivity()).getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">ABOUT</font>"));
        return inflater.inflate(R.layout.about_us_view, container, false);
    }
}
