/*
 * A dialog that fills the screen with a fixed layout and has no logic beyond closing itself.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralvibex.digitalis.R;

/**
 * Full-screen advice on what makes a good PDP (text from R.string.good_pdp_advice in the layout),
 * closed with its close button.
 */
public class GoodPDPPopup extends Dialog
{
	public Activity activity;

	public GoodPDPPopup(Activity a)
	{
		super(a, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.good_pdp_popup);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		Button close = (Button) findViewById(R.id.btnClose);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only dismisses the dialog; nothing is saved or reported back to the caller.
				dismiss();
			}
		});
	}
}
