/*
 * Builds a CPD report for a date range as PDF text and can save that text to a file. The
 * constructor stores the range and gets the DataManager. generatePDF writes a summary page with
 * the range, the stored first name and the total points. It then fetches the entries in range and
 * draws two entries per page at fixed positions, with a thumbnail image in the corner of every
 * page. outputToFile writes the resulting string to Pictures/Digitalis, so it is meant to be
 * called with generatePDF's result.
 */
package com.ralvibex.digitalis.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.pdf.PDFWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class PDFUtils {

	private static final String IMAGE_DIRECTORY_NAME = "Digitalis";

	/**
	 * These fields are static, so each new instance overwrites the range seen by all instances.
	 */
	public static Calendar startDate ;
	public static Calendar endDate ;
	public Activity activity;
	Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

	DataManager dataManager;

	public PDFUtils(Calendar startDate , Calendar endDate , Activity activity) {
		PDFUtils.startDate = startDate;
		PDFUtils.endDate = endDate;
		this.activity = activity;
		dataManager = DataManager.getInstance(activity);
	}

	public String generatePDF(){


		// A4 page size in points
		PDFWriter mPDFWriter = new PDFWriter(595, 842);

		// Add title
		mPDFWriter.setFont("Type1", "Times-Bold");
		// PDF coordinates start at the bottom-left corner, so y 802 on an 842-point page is near
		// the top.
		mPDFWriter.addText(148, 802, 28, "CPD Log and Summary");

		mPDFWriter.setFont("Type1", "Times-Roman");
		mPDFWriter.addText(158, 772, 22,CommonUtils.dateToString(startDate.getTime(), "dd MMM yyyy")+" to "+CommonUtils.dateToString(endDate.getTime(), "dd MMM yyyy"));


		// Add name
		mPDFWriter.setFont("Type1", "Times-Roman");
		// Prints the literal "firstName" when no first name has been stored.
		mPDFWriter.addText(198, 742, 22,CommonUtils.getFromSharedPreference("firstname", "firstName", activity));

		// Add Total point as on specific date.
		mPDFWriter.setFont("Type1", "Times-Roman");
		mPDFWriter.addText(138, 682, 22,"Total number of CPD points - "+dataManager.getCPDPoints(startDate, endDate));

		mPDFWriter.setFont("Type1", "Times-Bold");
		mPDFWriter.addText(59, 652, 22,"Curriculum Coverage");
		mPDFWriter.addText(354, 652, 22,"Points");
		mPDFWriter.addText(472, 652, 22,"Items");


		// Add thumnail

		Bitmap thumnail = BitmapFactory.decodeResource(activity.getResources(),R.drawable.thumbnail);

		// Bottom-right corner: x 546 plus width 35 ends at 581, inside the 595-point page width.
		mPDFWriter.addImageKeepRatio(546, 10, 35, 35, thumnail);

		// Fetch record from database and add in PDF
		ArrayList<UserCPD> list = dataManager.getCPDsByDate(startDate, endDate);
		if(list != null){
			// Even indexes open a new page and draw in its upper half. Odd indexes draw the same
			// fields in the lower half of the page opened just before. For three entries: entry 0
			// fills the top of page 2, entry 1 the bottom of page 2, and entry 2 the top of page
			// 3.
			for (int i = 0; i <list.size() ; i++) {

				UserCPD cpd = list.get(i);

				if(i % 2 == 0){
					// add new page
					mPDFWriter.newPage();

					mPDFWriter.addImageKeepRatio(546, 10, 35, 35, thumnail);

					// The section heading appears only on the first entry page.
					if(i == 0){
						mPDFWriter.addText(59, 802, 28, "CPD Log Entries");
					}

					// The date is held as epoch milliseconds in a string. It is skipped when null,
					// empty or the text "null". Any other non-numeric text makes parseLong throw.
					if(cpd.getStrDate() != null && !cpd.getStrDate().equals("null") && !cpd.getStrDate().equals("")){
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(Long.parseLong(cpd.getStrDate()) );
						// add CPD Entry Date
						mPDFWriter.addText(39, 762, 22, CommonUtils.dateToString(calendar.getTime(), "dd MMM, yyyy"));
					}

					mPDFWriter.addText(39, 742,18, "Subject/Title");
					mPDFWriter.addText(39, 722,22, cpd.getStrTitle());

					mPDFWriter.addText(39, 702,18, "Notes");
					mPDFWriter.addText(39, 682,22, cpd.getStrSummary());

					mPDFWriter.addText(39, 662,18, "Reflection");
					mPDFWriter.addText(39, 642,22, cpd.getStrReflection());

					mPDFWriter.addText(39, 622,18, "Impact Statement");
					mPDFWriter.addText(39, 602,22, cpd.getStrImpactReson());

					mPDFWriter.addText(39, 582, 18, "Curriculum Areas");
					String curriculumAreas = "";

					if(cpd.getArrCurriculumPoints()!=null){

						for (String curriculum : cpd.getArrCurriculumPoints()) {
							// Every item is followed by a comma, so ["A","B"] prints as "A,B,".
							curriculumAreas = curriculumAreas+curriculum+",";
						}
					}

					mPDFWriter.addText(39, 562,22, curriculumAreas);


					mPDFWriter.addText(39, 542, 18, "CPD Method");

					mPDFWriter.addText(39, 522, 22, cpd.getStrCPDType());


					mPDFWriter.addText(39, 502, 18, "Sources");

					mPDFWriter.addText(39, 482, 22, cpd.getStrURL());


					mPDFWriter.addText(39, 462, 18, "For supporting evidence see Appendix");

					mPDFWriter.addText(39, 442, 22, cpd.getStrURL());

					String hours = "0"; 
					String Min = "0";

					// The text "null" marks an unset duration, which is printed as 0.
					if(!cpd.getStrTimeHours().equals("null")){
						hours  = cpd.getStrTimeHours();
					}

					if(!cpd.getStrTimeMinutes().equals("null")){
						Min  = cpd.getStrTimeMinutes();
					}


					mPDFWriter.addText(39, 422,18, "Time Spent: "+hours+" Hr "+Min+" Min");

					String impact = "Off";

					if(cpd.isImpact()){
						impact = "On";
					}
					// The x positions 39, 234 and 390 place the three summary items side by side
					// on one row.
					mPDFWriter.addText(234, 422, 18, "Impact Factor: "+impact);


					mPDFWriter.addText(390, 422,18, "Total CPD points: "+cpd.getStrCPDPoints());


				}else{


					// Lower-half positions are the upper-half ones moved down by 380 points, for
					// example 762 becomes 382 and 422 becomes 42, so the same layout repeats in
					// the bottom half.
					if(cpd.getStrDate() != null && !cpd.getStrDate().equals("null") && !cpd.getStrDate().equals("")){
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(Long.parseLong(cpd.getStrDate()) );
						// add CPD Entry Date
						mPDFWriter.addText(39, 382, 22, CommonUtils.dateToString(calendar.getTime(), "dd MMM, yyyy"));
					}

					mPDFWriter.addText(39, 362,18, "Subject/Title");
					mPDFWriter.addText(39, 342,22, cpd.getStrTitle());

					mPDFWriter.addText(39, 322,18, "Notes");
					mPDFWriter.addText(39, 302,22, cpd.getStrSummary());

					mPDFWriter.addText(39, 282,18, "Reflection");
					mPDFWriter.addText(39, 262,22, cpd.getStrReflection());

					mPDFWriter.addText(39, 242,18, "Impact Statement");
					mPDFWriter.addText(39, 222,22, cpd.getStrImpactReson());

					mPDFWriter.addText(39, 202, 18, "Curriculum Areas");
					String curriculumAreas = "";

					if(cpd.getArrCurriculumPoints() != null){
						for (String curriculum : cpd.getArrCurriculumPoints()) {
							curriculumAreas = curriculumAreas+curriculum+",";
						}
					}

					mPDFWriter.addText(39, 182,22, curriculumAreas);


					mPDFWriter.addText(39, 162, 18, "CPD Method");

					mPDFWriter.addText(39, 142, 22, cpd.getStrCPDType());


					mPDFWriter.addText(39, 122, 18, "Sources");

					mPDFWriter.addText(39, 102, 22, cpd.getStrURL());


					mPDFWriter.addText(39, 82, 18, "For supporting evidence see Appendix");

					mPDFWriter.addText(39, 62, 22, cpd.getStrURL());


					String hours = "0";
					String Min = "0";

					if(!cpd.getStrTimeHours().equals("null")){
						hours  = cpd.getStrTimeHours();
					}

					if(!cpd.getStrTimeMinutes().equals("null")){
						Min  = cpd.getStrTimeMinutes();
					}

					mPDFWriter.addText(39, 42,18, "Time Spent: "+hours+" Hr "+Min+" Min");

					String impact = "Off";

					if(cpd.isImpact()){
						impact = "On";
					}

					mPDFWriter.addText(234, 42, 18, "Impact Factor: "+impact);

					mPDFWriter.addText(390, 42, 18, "Total CPD points: "+cpd.getStrCPDPoints());

				}
			}
		}

		String pdfcontent = null;
		try {
			// If serialising fails, null is returned, and callers must handle that before writing
			// a file.
			pdfcontent = mPDFWriter.asString();
		} catch (Exception e) {

		}
		return pdfcontent;
	}

	/**
	 * Writes the PDF content to a file in the public pictures directory
	 */

	File newFile;
	/**
	 * Returns "success" after the bytes are written, otherwise null. An unsupported encoding name
	 * makes getBytes throw an IOException subtype, which the outer catch turns into null. The path
	 * of the last file is kept in newFile.
	 */
	public String outputToFile(String fileName, String pdfContent, String encoding) {
		try {

			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					IMAGE_DIRECTORY_NAME);

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
			 newFile = new File(mediaStorageDir,fileName);
			if (!newFile.exists()) {
				// The file is created only when it is missing. If it already exists, opening the
				// stream below empties it before writing.
				newFile.createNewFile();
			}

			try (FileOutputStream pdfFile = new FileOutputStream(newFile)) {
				pdfFile.write(pdfContent.getBytes(encoding));
				return "success";

			} catch (FileNotFoundException e) {
				// After this log line, control falls through to the final return null.
				Log.e("Ex==", "" + e.toString());
			}

		} catch (IOException e) {
			Log.e("Ex==", "" + e.toString());
			return null;

		}
		return null;
	}
}
