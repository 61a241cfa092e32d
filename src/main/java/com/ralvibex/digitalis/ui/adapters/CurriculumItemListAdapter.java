/*
 * Shows curriculum items as selectable rows that each display one title. The adapter holds the
 * caller's list by reference, a null list shows no rows, and refreshNewsList swaps in a new list
 * and redraws.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.entities.CurriculumItem;

import java.util.ArrayList;

public class CurriculumItemListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<CurriculumItem> curriculums;

    public CurriculumItemListAdapter(ArrayList<CurriculumItem> curriculumList, Activity ac) {
        this.curriculums = curriculumList;
        this.activity = ac;

    }

    @Override
    public int getCount() {
        return null != curriculums ? curriculums.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return curriculums.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Rows are inflated once and then reused; only the title is rebound, so the layout must
        // keep its text in news_title.
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_view_selectable_item, viewGroup, false);
        }

        CurriculumItem item = curriculums.get(i);
        TextView title = (TextView) view.findViewById(R.id.news_title);
        title.setText(item.getItemTitle());


        return view;
    }

    /**
     * Replaces the reference rather than copying, so later changes to the passed list appear on
     * the next redraw.
     */
    public void refreshNewsList(ArrayList<CurriculumItem> list) {
        this.curriculums = list;

        notifyDataSetChanged();

    }
}
