/*
 * Shows news feed entries as rows that each display one title. The adapter holds the caller's list
 * by reference, a null list shows no rows, and refreshNewsList swaps in a new list and redraws.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.entities.NewsFeed;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<NewsFeed> newsFeed;

    public NewsListAdapter(ArrayList<NewsFeed> newsList, Activity ac) {
        this.newsFeed = newsList;
        this.activity = ac;

    }

    @Override
    public int getCount() {
        return null != newsFeed ? newsFeed.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return newsFeed.get(i);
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

        NewsFeed item = newsFeed.get(i);
        TextView title = (TextView) view.findViewById(R.id.news_title);

        title.setText(item.getFeedTitle());

        return view;
    }

    /**
     * Takes the new list by reference, without copying, before the redraw.
     */
    public void refreshNewsList(ArrayList<NewsFeed> list) {
        newsFeed = list;
        this.notifyDataSetChanged();
    }
}
