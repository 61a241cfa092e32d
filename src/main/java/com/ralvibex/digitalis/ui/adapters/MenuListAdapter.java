/*
 * Fills the menu with names from the caller and an icon picked by position. Icons come from a
 * six-entry list built in the constructor and are matched by index, so the caller's names must
 * follow that same order.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvibex.digitalis.R;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

    private ArrayList names;
    private Activity activity;
    private ArrayList<Integer> icons;

    /**
     * names must not be null, since getCount uses it with no check.
     */
    public MenuListAdapter(ArrayList names, Activity ac) {
        this.activity = ac;
        this.names = names;
        icons = new ArrayList<Integer>();
        icons.add(R.drawable.settings_icon);
        icons.add(R.drawable.progress_icon);
        icons.add(R.drawable.pdp_icon);
        icons.add(R.drawable.jobs_icon);
        icons.add(R.drawable.courses_icon);
        icons.add(R.drawable.about_icon);


    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.menu_listview_item, viewGroup, false);

        }

        TextView title = (TextView) view.findViewById(R.id.menu_item_name);
        // Each element is cast to CharSequence, so names must hold strings or other text.
        title.setText((CharSequence) names.get(i));
        ImageView iv = (ImageView) view.findViewById(R.id.menuIcon);
        // Positions after the sixth have no icon; the exception is swallowed, and a reused row
        // keeps the image it had.
        try {
            iv.setImageResource(icons.get(i));
        } catch (Exception e) {
        }


        return view;
    }
}
