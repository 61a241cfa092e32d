package com.ralvibex.digitalis.ui.activities;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content that is only an empty view. The lists themselves are placed in realtabcontent.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

    private Context mContext;

    public DummyTabContent(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(mContext);
    }
}
