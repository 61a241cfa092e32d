/*
 * Shows parallel lists of RSS headlines and times as rows, pairing the heading and time at the
 * same index. The row count comes from the headings alone, so when dates are shown the times list
 * must be at least as long.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvibex.digitalis.R;

import java.util.ArrayList;

public class RssFeedListAdapter extends BaseAdapter {

    private ArrayList headings, times;
    private Activity activity;
    /**
     * Fixed for the adapter's life. Every row either shows its time or leaves the date view as the
     * layout defines it.
     */
    private boolean isDateVisible;


    public RssFeedListAdapter(ArrayList headingList, ArrayList timeList,
                              Activity activity,
                              boolean isDateVisible) {
        this.activity = activity;
        this.headings = headingList;
        this.times = timeList;
        this.isDateVisible = isDateVisible;
    }

    @Override
    public int getCount() {
        return headings.size();
    }

    @Override
    public Object getItem(int position) {
        return headings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Inflates only new rows; recycled rows are rebound in place.
        if (convertView == null)
            vi = activity.getLayoutInflater().inflate(R.layout.rssfeed_listview_item, parent, false);

        TextView heading = (TextView) vi.findViewById(R.id.news_title);
        heading.setText((CharSequence) headings.get(position));


        if(isDateVisible) {

            TextView time = (TextView) vi.findViewById(R.id.date);
            time.setVisibility(View.VISIBLE);
            time.setText((CharSequence) times.get(position));

        }

        return vi;
    }

}
