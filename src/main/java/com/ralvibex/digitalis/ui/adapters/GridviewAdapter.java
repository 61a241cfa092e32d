/*
 * Lays out a fixed grid of four icon tiles with captions, sizing each cell from the screen. The
 * constructor measures the display once and takes away half the action bar height. getView
 * inflates a fresh cell on every call, gives it that size and sets the icon background and caption
 * for its position from the two lists.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvibex.digitalis.R;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {
    ArrayList<String> names;
    ArrayList<Integer> images;
    Activity activity;
    /**
     * Set once in the constructor and never recomputed.
     */
    int netHeight, width;


    public GridviewAdapter(ArrayList<Integer> images, ArrayList<String> names, Activity activity) {
        this.activity = activity;
        this.images = images;
        this.names = names;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();


        display.getSize(size);
        width = size.x;
        int height = size.y;
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // When the theme does not resolve actionBarSize, the action bar height stays 0 and the
        // whole display height is used.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());

        netHeight = (height - (actionBarHeight / 2));


    }

    @Override
    public int getCount() {
        // Always four cells, whatever the lengths of images and names; getItem returns null, so
        // callers work from the position.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // inflate the layout
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.gridview_item, parent, false);
        // Integer steps: with netHeight 1836 px, 1836/10 = 183, *9 = 1647, /10 = 164, *3 = 492 px,
        // about 27% of it. The width is half the display.
        view.setLayoutParams(new AbsListView.LayoutParams(width / 2, netHeight / 10 * 9 / 10 * 3));
        TextView name = (TextView) view.findViewById(R.id.grid_name);
        FrameLayout icon = (FrameLayout) view.findViewById(R.id.grid_icon_cover);
        // A position past either list throws, and the swallowed exception leaves the rest of that
        // cell unset.
        try {
            icon.setBackgroundResource(images.get(position));
            name.setText(names.get(position));
        } catch (Exception e) {

        }


        return view;
    }

    void showMessge(String msgText) {
        Toast.makeText(activity, msgText, Toast.LENGTH_LONG).show();
    }
}
