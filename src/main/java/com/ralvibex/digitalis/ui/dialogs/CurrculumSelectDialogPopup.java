/*
 * A dialog fragment offering the curricula that DataManager holds, as a plain list of titles.
 * onCreateDialog reloads the list each time it builds the dialog, and titles is filled in the same
 * order, so the tapped index picks the matching Curriculum.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.Curriculum;

import java.util.ArrayList;

/**
 * Lists the downloaded curricula by title. A pick is kept in the static selectedCurriculum, so
 * it outlives this dialog, and its title goes on the button that opened the list.
 */
public class CurrculumSelectDialogPopup extends DialogFragment {

    public static Curriculum selectedCurriculum;
    Activity activity;
    Button button;
    ArrayList<Curriculum> curriculums;

    public CurrculumSelectDialogPopup(Activity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        curriculums = DataManager.getInstance(activity).getCurriculums();
        String[] titles = new String[curriculums.size()];
        for (int i = 0; i < curriculums.size(); i++) {
            titles[i] = curriculums.get(i).getTitle();
        }

        return new AlertDialog.Builder(activity)
                .setTitle("Select Curriculum")
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item in a setItems list also closes the dialog.
                        selectedCurriculum = curriculums.get(which);
                        button.setText(selectedCurriculum.getTitle());
                    }
                })
                .create();
    }
}
