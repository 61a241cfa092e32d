/*
 * Shows a wheel picker of fixed profession names along the bottom of the screen and publishes each
 * pick to two places. The first is the profession field on the user profile screen, reached
 * through a static member of UserProfileViewFragment; the second is the static selectedProfession.
 * onCreate builds the list, wraps it in TypesArrayAdapter and hooks a change listener that calls
 * updateText. updateText looks the wheel's current index up in professionArray, so the adapter's
 * array and that list must keep the same order.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.ui.activities.UserProfileViewFragment;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ProfessionListDialogPopup extends Dialog{
	 public Activity activity;
	 String[] professionNames;
	 ArrayList<String> professionArray;
	 /**
	  * Static, so the last pick stays readable after the dialog closes and is shared by every
	  * instance; it remains null until the wheel first changes.
	  */
	 public static String selectedProfession;
	 
	public ProfessionListDialogPopup(Activity a) {
		super(a,android.R.style.Theme_Dialog);
        this.activity=a;        
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.cpd_type_layout);
		
		//set the window size
	    final Window window =this.getWindow();
	    // A transparent decor, full width, content height and bottom gravity make the dialog sit
	    // as a strip along the bottom edge of the screen.
	    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
	    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
	    			WindowManager.LayoutParams.WRAP_CONTENT);
	    window.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
	    
		// Set up contents
	    final WheelView professionWheel=(WheelView)findViewById(R.id.types);
	    	    
	    OnWheelChangedListener listener = new OnWheelChangedListener() 
	    {
	    	@Override
	    	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	    	{
	    		// Only the wheel's current item is used; oldValue and newValue are passed on but
	    		// updateText ignores them.
	    		updateText(professionWheel,oldValue,newValue);
	    	}
	    };
	    
        professionArray = new ArrayList<String>();
        // Index 0 is a placeholder row; it is also the row the wheel starts on and the one the
        // adapter colours.
        professionArray.add("----");
        professionArray.add("Doctor");
        professionArray.add("Medical Student");
        professionArray.add("Dentist");
        professionArray.add("Dental Student");
        professionArray.add("Pharmacist");
        professionArray.add("Student Pharmacist");
        professionArray.add("Nurse");
        professionArray.add("Student Nurse");
        professionArray.add("Physiotherapist");
        professionArray.add("Student Physiotherapist");
        professionArray.add("Occupational Therapist");
        professionArray.add("Student Occupational Therapist");
        professionArray.add("Healthcare Assistant");
        professionArray.add("Other");     
     

       // Copied element by element so professionNames[i] equals professionArray.get(i); with 15
       // entries the wheel has indices 0 to 14.
       professionNames = new String[professionArray.size()];
       
        for (int i = 0; i < professionArray.size(); i++)
        {
            String profession = professionArray.get(i);
            professionNames[i] = profession;
        }
        
        int highlighted  = 0;        
        
        professionWheel.setViewAdapter(new TypesArrayAdapter(activity, professionNames, highlighted));
        // set current item
        professionWheel.setCurrentItem(0);
	    
	    // The listener is added after setCurrentItem(0), so the initial position triggers no
	    // updateText and nothing is written until the user turns the wheel.
	    professionWheel.addChangingListener(listener);
	}
	
	 
	/**
	 * Updates entered text
	 */
	public void updateText(WheelView wheel, int oldValue, int newValue) 
	{
		// Picking index 0 writes the placeholder dashes into the profile field and
		// selectedProfession like any other entry.
		String text= professionArray.get(wheel.getCurrentItem());
		UserProfileViewFragment.professionList.setText(text);
		selectedProfession=text;
	}
	private class TypesArrayAdapter extends ArrayWheelAdapter 
	{
		// Index of current item
	    int currentItem;        
	    // Index of item to be highlighted
	    int currentValue;

	    /**
	     * Constructor
	     */
	    public TypesArrayAdapter(Context context, String[] items, int current) 
	    {
	        super(context, items);
	        this.currentValue = current;
	        setTextSize(16);
	    }

	    @Override
	    protected void configureTextView(TextView view) {
	        super.configureTextView(view);	        
	        // currentValue is fixed at construction while currentItem is rewritten for every row
	        // built, so only the row at index 0 matches.
	        if (currentItem == currentValue) {
	            // Opaque blue, applied only to the highlighted row; the sans-serif face below
	            // applies to every row.
	            view.setTextColor(0xFF0000F0);
	        }
	        view.setTypeface(Typeface.SANS_SERIF);
	    }

	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        // Records the row index before delegating, so a configureTextView call made by the
	        // base getItem for this row compares this index with currentValue.
	        currentItem = index;
	        return super.getItem(index, cachedView, parent);
	    }
	}
	   
	@Override
	  public boolean onTouchEvent(MotionEvent event) 
	{
	    // An outside touch closes the dialog and is consumed; every other event goes to the
	    // default Dialog handling.
	    if (MotionEvent.ACTION_OUTSIDE == event.getAction()) 
	    {
	        dismiss();
	        return true;
	    }
	    return super.onTouchEvent(event);
	}			
}
