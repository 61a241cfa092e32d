/*
 * Shows CPD point totals and produces a CPD log PDF for a chosen date range. On view creation the
 * range defaults to the first CPD date through today. The totals for that range, the last seven
 * days and the last calendar month are read from DataManager, and a createPDF task regenerates
 * CPD_Log.pdf in the background while a progress bar is visible. Picking a new start or end date
 * recomputes the range total and starts another createPDF task. The range lives in static
 * calendars that the task and the email text read when they run, so onCreateView must set them
 * before either is used. Preview opens the PDF in a viewer app, and export attaches it to an
 * email.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.utils.CommonUtils;
import com.ralvibex.digitalis.utils.PDFUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ProgressView extends Fragment {
	
	/**
	 * Static, so all instances share the range; onCreateView resets both, and each date pick
	 * replaces one of them with a new Calendar.
	 */
	public static Calendar eventEndCalendar;
	public static Calendar eventStrCalendar;
	/**
	 * Point total for the current range, recalculated whenever either end of the range changes.
	 */
	public static float  total;
	TextView totalPoints;
	DataManager dataManager;
	/**
	 * Preview and export both expect the log at Pictures/Digitalis/CPD_Log.pdf in public external
	 * storage.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "Digitalis";
	ProgressBar pw;
	Activity activity;
	/**
	 * Only this constructor sets activity; the no-argument one, used on recreation by the
	 * framework, leaves it null, so DataManager and the email strings use getActivity().
	 */
	public ProgressView(Activity activity){
		this.activity=activity;
	}
	
	public ProgressView(){
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.progress_view,null);
    	((MainSlidingActivity) getActivity()).getActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">PROGRESS</font>"));

    	// Final because the date-set listeners write the picked date back onto these buttons.
    	final Button fromDate = (Button)rootView.findViewById(R.id.btnFromDate);
    	final Button toDate = (Button)rootView.findViewById(R.id.btnToDate);
    	pw =(ProgressBar)rootView.findViewById(R.id.progressBar);
    	pw.setVisibility(View.INVISIBLE);    	
    	
    	Button preview =(Button)rootView.findViewById(R.id.preview);
    	preview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				File file = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME + "/" + "CPD_Log.pdf");
				Uri path = Uri.fromFile(file);
				Intent intentUrl = new Intent(Intent.ACTION_VIEW);
				intentUrl.setDataAndType(path, "application/pdf");
				intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					getActivity().startActivity(intentUrl);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(), "There is no PDF viewer installed.", Toast.LENGTH_SHORT).show();
				}
			}
    		
    	});
    	Button export =(Button)rootView.findViewById(R.id.export);
    	export.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				File file = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME + "/" + "CPD_Log.pdf");
				Uri path = Uri.fromFile(file);
				 final String[] str = { "" };
				 final String[] ccEml = { "" };				
				 final String modelName = CommonUtils.getDeviceName();
				 final String temp="<a href=\"http://www.company.example\">http://www.company.example</a>";
				 Intent email = new Intent(Intent.ACTION_SEND);
				 email.setData(Uri.parse("mailto:"));
				 email.setType("text/plain");				 
				 email.putExtra(Intent.EXTRA_EMAIL,str);
				 email.putExtra(Intent.EXTRA_CC,ccEml);
				 email.putExtra(Intent.EXTRA_SUBJECT, "My Digitalis CPD Summary");		    
				 // The body joins the cpd_summary_email text, the range as "dd MMM yyyy to dd MMM
				 // yyyy", the link, the sent_from text and the device name; concatenating the
				 // Spanned from Html.fromHtml keeps only the anchor's visible text, not its
				 // markup.
				 email.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.cpd_summary_email)+ " " + CommonUtils.dateToString(eventStrCalendar.getTime(), "dd MMM yyyy")+" to "+CommonUtils.dateToString(eventEndCalendar.getTime(), "dd MMM yyyy")+" \n \n "+Html.fromHtml(temp) + " \n \n "+getActivity().getResources().getString(R.string.sent_from)+" "+modelName);
				 email.putExtra(Intent.EXTRA_STREAM, path);
				 // Replaces the earlier text/plain type, so the chooser is offered for
				 // message/rfc822 with the PDF as EXTRA_STREAM.
				 email.setType("message/rfc822");
				 try {
					 // the user can choose the email client
					 startActivity(Intent.createChooser(email, "Send mail..."));

					 } catch (ActivityNotFoundException ex) {
					 Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show(); 
				 }			
			}
    		
    	});
    	
    	// The end of the range defaults to now; the start defaults to the first CPD date, or also
    	// to now if getFirstCPDDate throws.
    	eventEndCalendar=Calendar.getInstance();
    	Date todayDate= new Date();
    	eventEndCalendar.setTime(todayDate);	    	

    	eventStrCalendar=Calendar.getInstance();
    	dataManager = DataManager.getInstance(getActivity());
    	Date firstCpd = new Date();
    	try{
    		firstCpd=dataManager.getFirstCPDDate();
    	}catch(Exception e){
    		
    	}
    	eventStrCalendar.setTime(firstCpd);	    	
    	
    	Calendar today = Calendar.getInstance();
    	today.setTime(todayDate);
    	// Seven days back from now, so last_week_total covers the past week up to today.
    	Calendar currentTime = Calendar.getInstance();
    	currentTime.setTime(todayDate);
    	currentTime.add(Calendar.DAY_OF_YEAR, -7);
    	
    	// One calendar month back; Calendar clamps the day, so day 31 moving into a 30-day month
    	// becomes day 30.
    	Calendar lastMonth = Calendar.getInstance();
    	lastMonth.setTime(todayDate);
    	lastMonth.add(Calendar.MONTH, -1);
    	
    	fromDate.setText(CommonUtils.dateToString(eventStrCalendar.getTime(), "dd MMM yyyy"));    	
    	toDate.setText(CommonUtils.dateToString(eventEndCalendar.getTime(), "dd MMM yyyy"));
    	
    	// Unlike the weekly and monthly sums below, this call has no try, so an exception here
    	// propagates out of onCreateView.
    	total = dataManager.getCPDPoints(eventStrCalendar,eventEndCalendar);
    	// Stays 0 if the query throws.
    	float last_week_total = 0;
    	try{
    		last_week_total = dataManager.getCPDPoints(currentTime,today);
    	}catch(Exception e){
    		
    	}
    	float last_month_total = 0;
    	try{
    		last_month_total = dataManager.getCPDPoints(lastMonth,today);
    	}catch(Exception e){
    		
    	}
    	
    	totalPoints=(TextView)rootView.findViewById(R.id.total_points);
    	TextView totalPointsLastWeek=(TextView)rootView.findViewById(R.id.last_week_points);
    	TextView  totalPointsLastMonth=(TextView)rootView.findViewById(R.id.last_month_points);
    	
    	// String.valueOf on a float prints a decimal form, for example 12.5 as "12.5" and 3 as
    	// "3.0".
    	totalPoints.setText("Total CPD points - " +String.valueOf(total));
    	totalPointsLastWeek.setText("Total CPD points for last week - " +String.valueOf(last_week_total));
    	totalPointsLastMonth.setText("Total CPD points for last month - " +String.valueOf(last_month_total));

    	fromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							
				// The picker opens on the current start date; Calendar and DatePicker both count
				// months from 0, so the values pass through unchanged.
				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
			                             new  OnDateSetListener() {
			                                @Override
			                                public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			                                   // call this method when the date is set
			                                   eventStrCalendar = Calendar.getInstance();
			                                   // A fresh Calendar keeps the current time of day and
			                                   // takes only the picked year, month and day.
			                                   eventStrCalendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
			                                   fromDate.setText(CommonUtils.dateToString(eventStrCalendar.getTime(), "dd MMM yyyy"));
			                                   // Reset first so the label shows 0 if the query
			                                   // throws.
			                                   total=0;
			                                   try{
			                                	   total = dataManager.getCPDPoints(eventStrCalendar,eventEndCalendar);
			                                   }catch(Exception e){
			                              		
			                                   }
			           			    	totalPoints.setText("Total CPD points - " +String.valueOf(total));
			                                   // Shown before the background task starts; the
			                                   // task's onPostExecute hides it again.
			                                   pw.setVisibility(View.VISIBLE);
			                                   new createPDF().execute();
			                                }
			                             }, eventStrCalendar.get(Calendar.YEAR), eventStrCalendar.get(Calendar.MONTH), 
			                                            eventStrCalendar.get(Calendar.DAY_OF_MONTH));
				dpd.show();
			}
		});  
    	
    	toDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							
				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
			                             new  OnDateSetListener() {
			                                @Override
			                                public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			                                   // call this method when the date is set
			                                   eventEndCalendar = Calendar.getInstance();
			                                   eventEndCalendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
			                                   toDate.setText(CommonUtils.dateToString(eventEndCalendar.getTime(), "dd MMM yyyy"));
			                                   total=0;
			                                   try{
			                                	   total = dataManager.getCPDPoints(eventStrCalendar,eventEndCalendar);
			                                   }catch(Exception e){		                              		
			                                   }
			           			    	totalPoints.setText("Total CPD points - " +String.valueOf(total));
			                                   pw.setVisibility(View.VISIBLE);
			                                   new createPDF().execute();
			                                }
			                             }, eventEndCalendar.get(Calendar.YEAR), eventEndCalendar.get(Calendar.MONTH), 
			                                            eventEndCalendar.get(Calendar.DAY_OF_MONTH));
				// The end picker cannot go before the current start date.
				dpd.getDatePicker().setMinDate(eventStrCalendar.getTimeInMillis());
				dpd.show();
			}
		});
    	
    	// Generates the PDF for the default range as soon as the view is built.
    	pw.setVisibility(View.VISIBLE);
    	new createPDF().execute();
        return rootView;
    }
    
    /**
     * Reads the static calendars when doInBackground runs, not when the task is created, so it
     * uses whatever range is set at that moment.
     */
    public class createPDF extends AsyncTask<String,Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays null when writing fails; onPostExecute ignores the returned value.
			String ansewer=null;
			PDFUtils pdfUtils = new PDFUtils(eventStrCalendar,eventEndCalendar,getActivity());
			String PDFString = null;
			// If generatePDF throws, PDFString stays null and is still passed to outputToFile,
			// whose exceptions are swallowed as well.
			try {
				PDFString = pdfUtils.generatePDF();
			} catch (Exception e1) {
				e1.getMessage();
			}
			try {
				// Writes the generated content to CPD_Log.pdf using the ISO-8859-1 charset.
				ansewer = pdfUtils.outputToFile(
						"CPD_Log.pdf",
						PDFString, "ISO-8859-1");
			} catch (Exception e) {
			}
			return ansewer;
		}
		
		@Override
		protected void onPostExecute(String message) {
			// Hides the bar whatever the result, and each task that finishes hides it even if a
			// later task is still running.
			pw.setVisibility(View.INVISIBLE);
		}	
		
	}
}
