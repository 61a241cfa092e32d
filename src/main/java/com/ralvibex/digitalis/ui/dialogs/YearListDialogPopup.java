package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralvibex.digitalis.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom-anchored wheel picker of graduation years, from FIRST_YEAR up to this year, in the form
 * of ProfessionListDialogPopup. The wheel opens on the year the button shows (this year when it
 * shows none), and every change puts the year on the button.
 */
public class YearListDialogPopup extends Dialog {

    private static final int FIRST_YEAR = 1950;
    public Activity activity;
    Button yearButton;
    String[] years;

    public YearListDialogPopup(Activity a, Button yearButton) {
        super(a, android.R.style.Theme_Dialog);
        this.activity = a;
        this.yearButton = yearButton;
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

        final WheelView yearWheel = (WheelView) findViewById(R.id.types);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        years = new String[thisYear - FIRST_YEAR + 1];
        int current = years.length - 1;
        String shown = yearButton.getText().toString().trim();
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(FIRST_YEAR + i);
            if (years[i].equals(shown)) {
                current = i;
            }
        }

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, years);
        adapter.setTextSize(16);
        yearWheel.setViewAdapter(adapter);
        yearWheel.setCurrentItem(current);

        // Added after the initial position, so only the user's scrolling changes the button.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                yearButton.setText(years[wheel.getCurrentItem()]);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window closes the dialog.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
