/*
 * Lists PDP titles in a dialog, using the platform's spinner dropdown row. The list is untyped and
 * each element is cast to PDP when bound. A null list shows no rows, and refreshNewsList swaps the
 * list reference and redraws.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvibex.digitalis.entities.PDP;

import java.util.ArrayList;

public class PDPDialogListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList pdps;

    public PDPDialogListAdapter(ArrayList pdpList, Activity ac) {
        this.pdps = pdpList;
        this.activity = ac;

    }

    @Override
    public int getCount() {

        return null != pdps ? pdps.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return pdps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = activity.getLayoutInflater();
            // The platform row keeps its text in android.R.id.text1, which is read below.
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);

        }
        PDP pdp = (PDP) pdps.get(i);

        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(pdp.getTitle());
        // Every bind clears the entry's selected flag, so drawing a row resets any selection made
        // on that entry beforehand.
        pdp.setSelected(false);
        return view;
    }

    public void refreshNewsList(ArrayList<?> list) {
        this.pdps = list;

        this.notifyDataSetChanged();

    }
}
