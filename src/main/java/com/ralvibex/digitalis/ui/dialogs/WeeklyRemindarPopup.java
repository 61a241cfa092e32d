/*
 * Edits a reminder period and a required-points figure and saves all three to shared preferences
 * when Done is pressed. The two date buttons start from the saved values, with today and one year
 * from today passed as the defaults. Each button opens a DateDialogPopup whose callback copies the
 * button's text into startDate or endDate. Done writes whatever those fields and the points box
 * hold, then closes the dialog.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class WeeklyRemindarPopup extends Dialog
{
	 public Activity activity;
	 EditText rPoints;
	 Button doneButton,from,to;
	 /**
	  * startDate and endDate hold the period the date buttons show; Done saves them.
	  */
	 String startDate=null,endDate;
	
	public WeeklyRemindarPopup(Activity a) 
	{
		super(a,android.R.style.Theme_NoTitleBar_Fullscreen);
		 this.activity=a;        
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.bottom_up_popup1);
		
		//set the window size
	    final Window window =this.getWindow();
	    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
	    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
	    		WindowManager.LayoutParams.MATCH_PARENT);
	    window.setGravity(Gravity.FILL);
	    
	    rPoints=(EditText)findViewById(R.id.ed_required_points);
	    
	    //done button
	    doneButton=(Button)findViewById(R.id.btnDone);
	    doneButton.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				// Points are stored as the trimmed text, so an empty box saves an empty string.
				String requiredPoints = rPoints.getText().toString().trim();				
				CommonUtils.saveInSharedPreference("reminder_sDate", startDate, activity);
				CommonUtils.saveInSharedPreference("reminder_eDate", endDate, activity);
				CommonUtils.saveInSharedPreference("requiredPoints", requiredPoints, activity);
				
				dismiss();
			}
		});
	    
	    from=(Button)findViewById(R.id.btnFromDate);
	    to=(Button)findViewById(R.id.btnToDate);
	    
	    from.setOnClickListener(new View.OnClickListener() 
	    {		
			@Override
			public void onClick(View v) 
			{
				DateDialogPopup ddp=new DateDialogPopup(activity,from);
				ddp.setCalback(new DateDialogPopup.Calback() 
				{
					
					@Override
					public void onDateSelect(String date) 
					{
						// The callback reads the date back from the button text, not from its date
						// argument.
						startDate=from.getText().toString().trim();	
					}
				});
				ddp.show();				
			}
		});
	    
	    to.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) {
				DateDialogPopup ddp=new DateDialogPopup(activity,to);
				ddp.setCalback(new DateDialogPopup.Calback() 
				{
					
					@Override
					public void onDateSelect(String date) 
					{
						endDate=to.getText().toString().trim();	
					}
				});
				ddp.show();
			}
		});
	    
	    //start date
	    Date todate=new Date();  
	    String dateFrom=CommonUtils.dateToString(todate, "dd MMM yyyy");
	    Calendar cal1 = Calendar.getInstance();
	    cal1.setTime(todate);
	    // Calendar.add moves one year forward on the same day; from 29 February it lands on 28
	    // February of the next year.
	    cal1.add(Calendar.YEAR, 1);
	    String dateTo=CommonUtils.dateToString(cal1.getTime(), "dd MMM yyyy");
	    
	    from.setText(CommonUtils.getFromSharedPreference("reminder_sDate", dateFrom, activity));
	    to.setText(CommonUtils.getFromSharedPreference("reminder_eDate", dateTo, activity));
	    // Reading back from the buttons means Done saves the displayed dates even if no date
	    // dialog was opened.
	    startDate=from.getText().toString();
	    endDate=to.getText().toString();
	    // An empty default leaves the points box blank until a value has been saved.
	    rPoints.setText(CommonUtils.getFromSharedPreference("requiredPoints", "", activity));
		
	}
	

}
