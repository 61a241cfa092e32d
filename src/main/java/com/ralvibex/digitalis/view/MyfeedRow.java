/*
 * A vertical row holding one black 16sp TextView, padded equally on all sides. setMyFeed can be
 * called again to show another item in the same row.
 */
package com.ralvibex.digitalis.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvibex.digitalis.entities.MyFeed;

/**
 * One row of the my feed list: the item's title.
 */
public class MyfeedRow extends LinearLayout {

    private TextView title;

    public MyfeedRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 10dp to pixels for this screen's density, so at density 2 the padding is 20
        // pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(title);
    }

    public void setMyFeed(MyFeed myFeed) {
        title.setText(myFeed.getTitle());
    }
}
