/*
 * Backs the feed list with MyfeedRow views, which fill themselves from a MyFeed entry. The adapter
 * keeps the caller's list and changes it in place: appedStoreList appends to it, refreshProducts
 * replaces its contents and empty clears it. Each one then redraws.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvibex.digitalis.entities.MyFeed;
import com.ralvibex.digitalis.view.MyfeedRow;

import java.util.List;

public class MyFeedAdapter extends BaseAdapter {

    private List<MyFeed> myFeedList;
    private Context ctx;

    public MyFeedAdapter(Context context, List<MyFeed> list) {
        this.ctx = context;
        this.myFeedList = list;
    }

    public void appedStoreList(List<MyFeed> list) {

        // Adds to the caller's own list object, so the caller sees the appended entries too.
        this.myFeedList.addAll(list);

        notifyDataSetChanged();
    }

    public void refreshProducts(List<MyFeed> products) {
        // If products is this same list, clear empties it first, and the adapter ends with no
        // rows.
        this.myFeedList.clear();
        this.myFeedList.addAll(products);
        this.notifyDataSetChanged();
    }

    public void empty() {

        // Guarded against a null list, while getCount and getItem are not.
        if (myFeedList != null)
            this.myFeedList.clear();

        this.notifyDataSetChanged();
    }

    public List<MyFeed> getMyFeedList() {
        return this.myFeedList;
    }

    @Override
    public int getCount() {
        return this.myFeedList.size();
    }

    @Override
    public MyFeed getItem(int position) {
        return this.myFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyfeedRow myfeedRow;

        if (convertView == null) {
            myfeedRow = new MyfeedRow(this.ctx);
        } else {
            // convertView must be a MyfeedRow; this adapter only ever creates those.
            myfeedRow = (MyfeedRow) convertView;
        }

        myfeedRow.setMyFeed(getItem(position));
        return myfeedRow;
    }
}
