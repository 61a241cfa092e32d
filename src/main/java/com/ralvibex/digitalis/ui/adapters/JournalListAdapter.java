/*
 * Presents journals as rows that each show one title. The list is untyped and each element is cast
 * to Journal when bound, so any other element type fails in getView. A null list yields no rows,
 * and refreshNewsList swaps the list reference and redraws.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.entities.Journal;

import java.util.ArrayList;

public class JournalListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList journalFeed;

    public JournalListAdapter(ArrayList journalList, Activity ac) {
        this.journalFeed = journalList;
        this.activity = ac;

    }

    @Override
    public int getCount() {
        return null != journalFeed ? journalFeed.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return journalFeed.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Rows are inflated once and then reused; only the news_title text is rebound.
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_item, viewGroup, false);
        }

        Journal item = (Journal) journalFeed.get(i);
        TextView title = (TextView) view.findViewById(R.id.news_title);

        title.setText(item.getFeedTitle());

        return view;
    }

    /**
     * Takes the new list by reference, without copying, and notifies the view to redraw.
     */
    public void refreshNewsList(ArrayList list) {
        this.journalFeed = list;

        notifyDataSetChanged();

    }
}
