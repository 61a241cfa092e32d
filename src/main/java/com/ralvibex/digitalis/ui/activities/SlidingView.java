package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.ui.adapters.MenuListAdapter;

import java.util.ArrayList;

/**
 * The drawer menu: SETTINGS, PROGRESS, PDP, JOBS, COURSES, ABOUT and log out.
 */
public class SlidingView extends Fragment {

    private Callbacks mCallbacks = sCallbacks;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        public void onItemSelected(int id);

        public void onLogoutSelected();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(int id) {
        }

        @Override
        public void onLogoutSelected() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_view, container, false);

        ArrayList<String> names = new ArrayList<String>();
        names.add("SETTINGS");
        names.add("PROGRESS");
        names.add("PDP");
        names.add("JOBS");
        names.add("COURSES");
        names.add("ABOUT");

        ListView menuList = (ListView) view.findViewById(R.id.menu_list);
        menuList.setAdapter(new MenuListAdapter(names, getActivity()));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCallbacks.onItemSelected(position);
            }
        });

        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onLogoutSelected();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }
}
