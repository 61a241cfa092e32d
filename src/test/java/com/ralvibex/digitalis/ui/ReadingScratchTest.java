package com.ralvibex.digitalis.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingScratchTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    static ListView rows(View root, int id) throws Exception {
        for (int i = 0; i < 100; i++) { idle(); ListView l = (ListView) root.findViewById(id);
            if (l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0) return l; Thread.sleep(50); }
        return null;
    }
    @Test
    public void back() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.signIn(Robolectric.buildActivity(Activity.class).setup().get());
        MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
        idle();
        ((GridView) main.findViewById(R.id.navigateItems)).performItemClick(null, 3, 3);
        idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("news");
        ListView news = rows(main.findViewById(R.id.realtabcontent), R.id.object_list);
        System.out.println("DBG1 " + news.getAdapter().getCount());
        news.performItemClick(null, 0, 0);
        idle();
        System.out.println("DBG2 " + rows(main.findViewById(R.id.content_pane), R.id.object_list).getAdapter().getCount());
        main.onBackPressed();
        idle();
        View rt = main.findViewById(R.id.realtabcontent);
        System.out.println("DBG3 " + rt + " " + (rt == null ? -1 : ((ViewGroup) rt).getChildCount()) + " " + main.getSupportFragmentManager().getFragments());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("news");
        idle();
        rt = main.findViewById(R.id.realtabcontent);
        System.out.println("DBG4 " + ((ViewGroup) rt).getChildCount() + " " + rows(rt, R.id.object_list));
        main.onBackPressed();
        idle();
        System.out.println("DBG5 " + main.getSupportFragmentManager().getFragments() + main.findViewById(R.id.navigateItems));
        ((GridView) main.findViewById(R.id.navigateItems)).performItemClick(null, 3, 3);
        idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("news");
        idle();
        rt = main.findViewById(R.id.realtabcontent);
        System.out.println("DBG6 " + ((ViewGroup) rt).getChildCount() + " " + rows(rt, R.id.object_list));
    }
}
