/*
 * Shows a small untitled dialog holding a ProgressWheel, started spinning in onCreate over a
 * transparent background; the user can dismiss it with the back key.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.ui.activities.ProgressWheel;

public class ProgressDialogPopup extends Dialog
{
	public Activity activity;
	public Dialog d;
	public ProgressWheel pw;
	
	public ProgressDialogPopup(Activity a)
	{
		super(a);
		this.activity=a;
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog_popup); 
		//set the window size
	    Window window =this.getWindow();
	    
	    // setLayout takes pixels, so the window is 50 by 50 pixels whatever the screen density.
	    window.setLayout(50,50);
	    
	    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		pw = (ProgressWheel)findViewById(R.id.progressBar);
		pw.setBackgroundColor(activity.getResources().getColor(R.color.transparant));
		pw.resetCount();
		pw.spin();
		this.setCancelable(true);		
	}
}
