package com.ralvibex.digitalis.ui.componants.timepicker;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog used for the time spent on a CPD.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
