/*
 * Builds its layout in code, a DatePicker above a Done button, so no layout resource is used. The
 * callback is optional and may be set at any time before Done is pressed.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.ralvibex.digitalis.utils.CommonUtils;

import java.util.Calendar;

/**
 * Date picker dialog. Done writes the picked date onto the given button as "dd MMM yyyy", then
 * tells the callback, if one was set.
 */
public class DateDialogPopup extends Dialog {

    public interface Calback {
        void onDateSelect(String date);
    }

    Activity activity;
    Button button;
    Calback calback;
    DatePicker datePicker;

    public DateDialogPopup(Activity a, Button b) {
        super(a);
        this.activity = a;
        this.button = b;
    }

    public void setCalback(Calback calback) {
        this.calback = calback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        layout.addView(datePicker);
        Button done = new Button(activity);
        done.setText("Done");
        layout.addView(done);
        setContentView(layout);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current moment, so only the year, month and day change and the
                // time of day stays as it was.
                Calendar calendar = Calendar.getInstance();
                // DatePicker counts months from 0, as Calendar does, so they pass straight
                // through.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                String text = CommonUtils.dateToString(calendar.getTime(), "dd MMM yyyy");
                button.setText(text);
                if (calback != null) {
                    calback.onDateSelect(text);
                }
                // dismiss comes after the callback, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
    }
}
