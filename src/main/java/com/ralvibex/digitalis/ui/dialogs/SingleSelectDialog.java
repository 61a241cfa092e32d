/*
 * Lets the user pick one PDP from a single-choice list and writes the choice into a form Button
 * and into static fields. Because selectedId and selectedPDP are static, the last pick is shared
 * by every instance and pre-checks the same row the next time the dialog opens; Cancel resets both
 * and clears the button.
 */
package com.ralvibex.digitalis.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.ralvibex.digitalis.entities.PDP;

import java.util.ArrayList;

public class SingleSelectDialog extends DialogFragment 
{
	public static int selectedId=0;
	CharSequence names[];
	Button button;
	ArrayList<PDP> pdps;
	public static PDP selectedPDP;
	
	/**
	 * Used when the system recreates the dialog; the list and the button come back from the
	 * arguments the other constructor set.
	 */
	public SingleSelectDialog()
	{
	}
	
	public SingleSelectDialog(ArrayList<PDP> pdps,Button b) 
	{
		this.pdps=pdps;
		if(pdps!=null)
		{
			// names[i++] evaluates the index, and so advances i, before getTitle runs, so a title
			// that throws leaves that slot null while later titles stay at the same index as their
			// PDP.
			this.names = new CharSequence[pdps.size()];
			int i=0;
			for (PDP pdp : pdps)
	    	{
	    		try
	    		{
	    			names[i++]=pdp.getTitle();
	    				
	    		}
	    		catch(Exception e)
	    		{
	    			
	    		}
	    	}
		}
		else
		{
			this.names=new CharSequence[0];
		}
		
		button=b;		
		Bundle args=new Bundle();
		args.putParcelableArrayList("pdps", pdps);
		args.putCharSequenceArray("names", names);
		// b must be non-null; its id is saved so a recreated dialog can find the button again.
		args.putInt("button", b.getId());
		setArguments(args);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A recreated dialog finds the button by its id, once the form's view is back.
		if(button==null)
			button=(Button)getActivity().findViewById(getArguments().getInt("button"));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		if(names==null)
		{
			pdps=getArguments().getParcelableArrayList("pdps");
			names=getArguments().getCharSequenceArray("names");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("SELECT PDP")
				.setSingleChoiceItems(names, selectedId,new DialogInterface.OnClickListener() 
				{
                    // A tap applies the choice at once, so the Ok button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which)
                    {
                    		button.setText(names[which]);
                    		selectedPDP=pdps.get(which);
                    		selectedId=which;
                    }
                    
				});
		
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
						
				}
			});
			
			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					button.setText("");
					selectedPDP=null;
					selectedId=0;
				}
			});
			return builder.create();	
	}	
}
