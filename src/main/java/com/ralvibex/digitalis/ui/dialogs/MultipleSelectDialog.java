/*
 * Shows curriculum item titles as a multi-choice AlertDialog and keeps the ticked row positions,
 * as decimal strings, in a static list that outlives each dialog. onCreateDialog re-ticks rows
 * from that list. Each tick or untick updates the list and writes the count onto the caller's
 * button, and Cancel empties it. The list stores row positions rather than item ids.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.ralvibex.digitalis.entities.CurriculumItem;

import java.util.ArrayList;

/**
 * Check list of curriculum item titles. The chosen positions are kept as strings in the static
 * mSelectedItems, so they carry over to the next instance; Cancel clears them.
 */
public class MultipleSelectDialog extends DialogFragment {
    public static ArrayList<String> mSelectedItems = new ArrayList<String>();
    CharSequence names[];
    Button button;

    public MultipleSelectDialog(ArrayList<CurriculumItem> items, Button b) {
        // A null item list gives an empty dialog instead of an exception.
        if (items != null) {
            names = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++) {
                names[i] = items.get(i).getItemTitle();
            }
        } else {
            names = new CharSequence[0];
        }
        button = b;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            // With mSelectedItems holding "0" and "2" and three names, checked becomes true,
            // false, true.
            checked[i] = mSelectedItems.contains(String.valueOf(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("SELECT CURRICULUM POINTS")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String position = String.valueOf(which);
                        if (isChecked) {
                            // The contains check keeps each position in the list once, so the
                            // count on the button matches the ticked rows.
                            if (!mSelectedItems.contains(position))
                                mSelectedItems.add(position);
                        } else {
                            // position is a String, so this is remove(Object) and removes by
                            // value, not by index.
                            mSelectedItems.remove(position);
                        }
                        button.setText(mSelectedItems.size() + " selected");
                    }
                });

        // Ok only closes the dialog, leaving the ticked positions in place.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mSelectedItems.clear();
                button.setText("");
            }
        });
        return builder.create();
    }
}
