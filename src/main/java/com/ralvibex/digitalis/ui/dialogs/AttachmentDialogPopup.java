/*
 * A full-width dialog anchored to the bottom, with four stacked buttons and no listeners of its
 * own; callers reach the buttons through the static fields. Those fields stay null until onCreate
 * runs, and each dialog's onCreate replaces them with its own buttons.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom sheet of evidence choices. The buttons are static so callers can set their listeners
 * right after show(); they are created in onCreate.
 */
public class AttachmentDialogPopup extends Dialog {
    public Activity activity;
    /**
     * Static, so these point at the buttons of the most recently created dialog.
     */
    public static Button takePhoto;
    public static Button browsPhoto;
    public static Button recordAudio;
    public static Button cancel;

    public AttachmentDialogPopup(Activity a, String type) {
        super(a, android.R.style.Theme_Dialog);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        takePhoto = addButton(layout, "Take Photo");
        browsPhoto = addButton(layout, "Browse Photo");
        recordAudio = addButton(layout, "Record Audio");
        cancel = addButton(layout, "Cancel");
        setContentView(layout);

        final Window window = this.getWindow();
        // With a transparent window background and bottom gravity, only the buttons show,
        // stretched across the bottom of the screen.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(activity);
        button.setText(text);
        // Each button spans the full width at its own height, and the buttons stack in the order
        // they are added.
        layout.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
