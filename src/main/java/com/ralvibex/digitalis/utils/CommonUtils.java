/*
 * Static helpers shared across the app: backend endpoint URLs built from one base address, a
 * MediaStore file-path lookup, date formatting and parsing with a caller-given pattern, string
 * storage in one private SharedPreferences file, email checking that reports problems on the input
 * field, and a readable device name. The preference reader and writer both use the file name
 * "Digitalis_Perfs", so a value saved by one is found by the other.
 */
package com.ralvibex.digitalis.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralvibex.digitalis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	/**
	 * Declared before the URLs because each URL initializer reads it when the class is
	 * initialized. It is not final, but reassigning it later would not change URLs that were
	 * already built.
	 */
	private static  String BASE_URL = "https://backend.example/";

	public static String LOGIN_URL = BASE_URL + "api/UserQuery/UserLogin";
	public static String REGISTER_URL = BASE_URL + "api/User/UserRegistration";
	public static String FORGOT_PW_URL = BASE_URL + "api/User/PutForgotPassword";
	public static String SOCIAL_MEDIA_CHECK_LOGIN = BASE_URL + "api/UserQuery/CheckUserLogin";
	public static String NEWS_FEEDS = BASE_URL + "api/NewsFeeds/GetNewsFeedsExcludingFovourites";
	public static String JOURNALS_FEEDS = BASE_URL + "api/JournalFeeds/GetJournalFeedsExcludingFavourites";
	public static String CPD_BY_USER_URL = BASE_URL + "api/Cpd/GetCPDsByCurrentUser";
	public static String CPD_TYPES_URL = BASE_URL + "api/CPDType";
	public static String PDP_BY_USER_URL = BASE_URL + "api/PDP";
	public static String CURRICULUM_URL = BASE_URL + "api/Curriculum";
	public static String UPDATE_PDP = BASE_URL + "api/PDP/PutPDP";
	public static String CREATE_PDP = BASE_URL + "api/PDP/PostPDP";
	public static String CREATE_CPD = BASE_URL + "api/Cpd";
	public static String CREATE_EVEDENCE_IMEAGE = BASE_URL + "api/Cpd/AddCPDImageEvidenceMultiPart";
	public static String CREATE_EVEDENCE_AUDIO = BASE_URL + "api/Cpd/AddCPDAudioEvidenceMultiPart";
	public static String GET_USER_FEED = BASE_URL + "api/UserNewsfeedPreference/GetUserNewsfeedPreferences";
	public static String EDIT_CPD = BASE_URL +"api/Cpd/PutCPD";
	public static String DELET_CPD = BASE_URL +"api/Cpd/DeleteCPD";
	public static String EDIT_USER_SETTINGS = BASE_URL +"api/UserSettings/";
	public static String GET_USER_SETTINGS = BASE_URL +"api/UserSettings/GetUserSetting";
	public static String POST_USER_SETTINGS = BASE_URL +"api/UserSettings";

	/**
	 * The picked item's file path, read from the MediaStore DATA column of the first row the
	 * provider gives; null when there is no cursor, no row or no such column.
	 */
	public static String getPicturePath(Context context, Uri uri) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor != null) {
			// getColumnIndex gives -1 when the provider has no such column, so the check on the
			// next line stops getString being called with a bad index.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0)
				picturePath = cursor.getString(columnIndex);
			// The cursor is closed whether or not a row was read.
			cursor.close();
		}
		return picturePath;
	}

	/**
	 * Converts date to string using the given pattern and the default locale.
	 */
	public static  String dateToString(Date date , String format) {
		String dateToString = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		dateToString = dateFormat.format(date);
		return dateToString;
	}

	/**
	 * Returns defValue when the key has never been saved in "Digitalis_Perfs".
	 */
	public static String getFromSharedPreference(String key,String defValue, Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("Digitalis_Perfs",Context.MODE_PRIVATE);
		return sharedPref.getString(key,defValue);
	}

	/**
	 * Returns true only when the text is non-empty and matches the platform email pattern.
	 * Otherwise it sets an error message on the field. A valid result does not clear an error set
	 * by an earlier call.
	 */
	public static boolean isValidEmail(CharSequence target, EditText emailET , Activity activity) {
		boolean valid = false;
		if (TextUtils.isEmpty(target)) {
			emailET.setError(activity.getResources().getString(R.string.warning_enter_email));
		}else{
			if (!android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
				emailET.setError(activity.getResources().getString(R.string.warning_invalid_email));
			}else{
				valid = true;
			}	
		}
		return valid;
	}

	/**
	 * commit() writes the value before returning. Any exception is swallowed, so a failed save
	 * gives no sign to the caller.
	 */
	public static void saveInSharedPreference(String key,String value, Activity activity) {
		try{
			SharedPreferences sharedPref = activity.getSharedPreferences("Digitalis_Perfs",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(key, value);
			editor.commit();
		}catch(Exception exp){}
	}

	/**
	 * Uses the formatter's default-locale constructor. It returns null when the text cannot be
	 * parsed against the pattern, so callers must check for null.
	 */
	public static Date stringToDate(String dateToString, String format) {
		Date dateC = null;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		try {
			dateC = formatter.parse(dateToString);
		} catch (ParseException e) { }
		return dateC;
	}
	
	/**
	 * Example: manufacturer "Acme" with model "Acme X1" gives "Acme X1", and model "X1" gives
	 * "Acme X1". The prefix check is case-sensitive, so "acme" with "Acme X1" gives "Acme Acme
	 * X1".
	 */
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}


		/**
		 * Only the first character is upper-cased and the rest is left as it is. Null or empty
		 * input gives "".
		 */
		private static String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 

}
