/*
 * A bottom-anchored dialog whose wheel lists the CPD type names fetched from DataManager when the
 * dialog is created. typeNames is filled in the same order as cpdTypes, so a wheel index picks the
 * matching CPDType. Each turn of the wheel writes that type's name onto the caller's button and
 * its id into selectItem, which is static and so outlives the dialog. A touch outside the window
 * dismisses it.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.CPDType;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom-anchored wheel picker of CPD types. The chosen type's id is kept in the static
 * selectItem and its name is written onto the button.
 */
public class CPDTypeDialogPopup extends Dialog {
    public Activity activity;
    Button button;
    ArrayList<CPDType> cpdTypes;
    /**
     * Keeps its last value, or null, until the wheel is turned in some dialog.
     */
    public static String selectItem;

    public CPDTypeDialogPopup(Activity a, Button b) {
        super(a, android.R.style.Theme_Dialog);
        this.activity = a;
        this.button = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cpd_type_layout);

        final Window window = this.getWindow();
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

        final WheelView types = (WheelView) findViewById(R.id.types);

        cpdTypes = DataManager.getInstance(activity).getCPDTypes(activity);
        String[] typeNames = new String[cpdTypes.size()];
        for (int i = 0; i < cpdTypes.size(); i++) {
            typeNames[i] = cpdTypes.get(i).getTypeName();
        }

        types.setViewAdapter(new TypesArrayAdapter(activity, typeNames));
        // Set before the listener is added, so the first entry shown is not written to the button
        // or selectItem until the wheel moves.
        types.setCurrentItem(0);
        types.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                CPDType type = cpdTypes.get(wheel.getCurrentItem());
                button.setText(type.getTypeName());
                selectItem = type.getId();
            }
        });
    }

    /**
     * Shows the wheel items at text size 16 in a sans serif typeface.
     */
    private class TypesArrayAdapter extends ArrayWheelAdapter<String> {
        public TypesArrayAdapter(Context context, String[] items) {
            super(context, items);
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reported as outside the dialog's window closes the dialog and consumes the
        // event.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
