/*
 * Stores and reads UserCPD records in a local SQLite table on Android. A single shared adapter
 * builds the table's create statement and inserts records keyed by a unique text id, skipping ids
 * already present. It deletes by that id and reads records back by id, as a full list, as flagged
 * records, by title search or by start-date range, and also sums points and finds the earliest
 * start date. Every data method calls the inherited open() before touching the inherited database
 * field. Evidence URIs and curriculum ids are written as comma-terminated strings and split back
 * through the private split helper. All four list readers return null when no row matches and drop
 * rows whose status is null or "30".
 */
package com.ralvibex.digitalis.data.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralvibex.digitalis.entities.UserCPD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserCPDDbAdapter extends BaseDbAdapter {
	
	private static final String TAG = "UserCPDDbAdapter"; 
	/**
	 * Table name used by every query here and passed to the base class for the drop statement.
	 */
	private static final String TABLE_NAME = "UserCPD";
	/**
	 * Created on the first getInstance call and reused after that, so the Context given to later
	 * calls is ignored.
	 */
	private static volatile UserCPDDbAdapter instance = null;
	
	/**
	 * Declared unique in the schema; every lookup, delete and duplicate check keys on this column.
	 */
	private static final String CDP_ID = "strCPDId";
	private static final String CDP_TITLE = "strTitle";
	private static final String CDP_SUMMARY = "strSummary";
	private static final String CDP_REFLECTION = "strReflection";
	/**
	 * The date, hour and minute columns are declared integer, though the record exposes them as
	 * strings; date-range queries and the earliest-date lookup compare on this column.
	 */
	private static final String START_DATE = "strDate";
	private static final String START_TIMEHOURS = "strTimeHours";
	private static final String START_TIMEMINUTES = "strTimeMinutes";
	/**
	 * The flag columns hold text. IS_IMPACT is written through String.valueOf, so it reads back as
	 * "true" or "false", and the flagged query matches IS_FLAGED against the literal 'true'.
	 */
	private static final String IS_IMPACT = "isImpact";
	private static final String IS_UPLOADED = "isUploaded";
	private static final String IS_FLAGED = "isFlaged";
	private static final String IS_REMINDME = "isRemindMe";
	private static final String CPD_TYPE = "strCPDType";
	private static final String CPD_TYPE_ID = "strCPDTypeId";
	private static final String PDP_ID = "strPDPId";
	private static final String PDP_TITLE = "strPDPTitle";
	private static final String EVIDENCE_TEXT = "strEvidenceText";
	private static final String URL = "strURL";
	private static final String STATUS = "strStatus";
	private static final String KEY_WORDS = "strKeyWords";
	private static final String IMPACT_RESON = "strImpactReson";
	private static final String CPD_POINTS = "strCPDPoints";
	/**
	 * These two columns hold comma-terminated lists, for example "a,b," for two ids.
	 */
	private static final String CURRICULUM_IDS = "curriculumIds";
	private static final String EVEDENCE = "evidence";
	/**
	 * Declared integer; getUserCPDs sorts on it when date order is asked for.
	 */
	private static final String CREATED_DATE_TIME = "strCreatedDateTime";

	/**
	 * Reachable only through getInstance; keeps the context in the field inherited from
	 * BaseDbAdapter.
	 */
	private UserCPDDbAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * _id is an autoincrement surrogate key, while CDP_ID is the unique business key. CPD_POINTS
	 * is stored as text even though getCPDPointsByDate sums it.
	 */
	public static String getCreateTableStatement() {
		String sql = "create table if not exists " + TABLE_NAME + "(_id integer primary key autoincrement," +
								CDP_ID + " text unique," +
								CDP_TITLE + " text," +
								CDP_SUMMARY + " text," +
								CDP_REFLECTION + " text," +
								START_DATE + " integer," +
								START_TIMEHOURS + " integer," +
								START_TIMEMINUTES + " integer," +
								IS_IMPACT + " text," +
								IS_UPLOADED + " text," +
								IS_FLAGED + " text," +
								IS_REMINDME + " text," +
								CPD_TYPE + " text," +
								CPD_TYPE_ID + " text," +
								PDP_ID + " text," +
								PDP_TITLE + " text," +
								EVIDENCE_TEXT + " text," +
								URL + " text," +
								STATUS + " text," +
								KEY_WORDS + " text," +
								IMPACT_RESON + " text," +
								CPD_POINTS + " text," +
								CURRICULUM_IDS+ " text," +
								EVEDENCE + " text," +
								CREATED_DATE_TIME + " integer" +
						   ");";
		return sql;
	}
	
	public static String getDeleteTableStatement() {
		// Delegates to the base class, which builds the drop statement for this table.
		return BaseDbAdapter.getDeleteTableStatement(TABLE_NAME);
	}
	
	public static UserCPDDbAdapter getInstance(Context context) {
		// Lazy creation with no locking, so the first call decides which context the adapter
		// holds.
		if (instance == null) {
			instance = new UserCPDDbAdapter(context);
		}
		return instance;
	}
	
	/**
	 * Returns the new row id from insert. It returns 0 when the id already exists or when any
	 * exception is thrown before the insert runs.
	 */
	public long createCPD(UserCPD userCPD) {
		open();
		long id = 0;
		
		ContentValues values = new ContentValues();
		try {
			values.put(CDP_ID, userCPD.getStrCPDId());
			values.put(CDP_TITLE, userCPD.getStrTitle());
			values.put(CDP_SUMMARY, userCPD.getStrSummary());
			values.put(CDP_REFLECTION, userCPD.getStrReflection());
			values.put(START_DATE, userCPD.getStrDate());
			values.put(START_TIMEHOURS, userCPD.getStrTimeHours());
			values.put(START_TIMEMINUTES, userCPD.getStrTimeMinutes());
			// Stored as "true" or "false" text, so the readers can rebuild it with
			// Boolean.parseBoolean.
			values.put(IS_IMPACT, String.valueOf(userCPD.isImpact()));
			values.put(IS_UPLOADED, userCPD.getIsUploaded());
			values.put(IS_FLAGED, userCPD.getIsFlaged());
			values.put(IS_REMINDME, userCPD.getIsRemindMe());
			values.put(CPD_TYPE, userCPD.getStrCPDType());
			values.put(CPD_TYPE_ID, userCPD.getStrCPDTypeId());
			values.put(PDP_ID, userCPD.getStrPDPId());
			values.put(PDP_TITLE, userCPD.getStrPDPTitle());
			values.put(EVIDENCE_TEXT, userCPD.getStrEvidenceText());
			values.put(URL, userCPD.getStrURL());
			values.put(STATUS, userCPD.getStrStatus());
			values.put(KEY_WORDS, userCPD.getStrKeyWords());
			values.put(IMPACT_RESON, userCPD.getStrImpactReson());
			values.put(CPD_POINTS, userCPD.getStrCPDPoints());
			// If iterating the evidence list throws, for example because it is null, the evidence
			// column is left out of the insert and that row gets NULL there.
			try{				
				String EvidenceUri = "" ;
				for(Uri s : userCPD.getArrEvidence()){
					// Each URI is followed by a comma: two URIs give "u1,u2,", and an empty list
					// gives "", which split turns back into no items.
					EvidenceUri = EvidenceUri + String.valueOf(s) + ",";
				}
				values.put(EVEDENCE, EvidenceUri);
			}catch (Exception e) {}
			
			values.put(CREATED_DATE_TIME, userCPD.getStrCreatedDateTime());
			
			// Same comma-terminated encoding as evidence; a failure here leaves the curriculum
			// column NULL without stopping the insert.
			try{
				String crIds = "";
				ArrayList<String> arrCr = userCPD.getArrCurriculumPoints();
				for (int kk = 0; kk < arrCr.size(); kk++) {
					String crId = String.valueOf(arrCr.get(kk));
					crIds = crIds + crId +",";
				}
				values.put(CURRICULUM_IDS, crIds);
			}catch (Exception e) {
				e.getMessage();
			}
			
			// An existing id leaves the table unchanged and makes the method return 0 rather than
			// a row id.
			if (!find(userCPD.getStrCPDId())) {
				id = database.insert(TABLE_NAME, null, values);
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		
		return id;
	}
	
	/**
	 * Returns the number of rows removed, which the unique key keeps at 0 or 1. A null id is bound
	 * as the text "null".
	 */
	public long deleteCPD(String id) {
		open();
		return database.delete(TABLE_NAME, CDP_ID + "=?", new String[]{String.valueOf(id)});
	}
	
	
	/**
	 * Counts the rows with the given id and answers true for any count above zero. If reading the
	 * count fails, count stays 0 and the answer is false.
	 */
	public boolean find(String rid) {
		open();
		boolean success = false;
		
		String sql = "SELECT COUNT(*) AS count FROM " + TABLE_NAME + " WHERE " + CDP_ID + "=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(rid)});
		int count = 0;
		
		if (cursor != null && cursor.moveToFirst()) {
			try {
				count = cursor.getInt(0);
			} catch (Exception e) {
			}
		}
		
		// Closed before the count is judged, so the cursor is not held past this call.
		if (cursor != null) cursor.close();
		
		if (count > 0) {
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Returns null only when no row matches. Any exception while filling fields is swallowed, so
	 * the caller can get a partly filled record instead of null.
	 */
	public UserCPD getUserCPD(String rid) {
		open();
		UserCPD note = null;
		
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CDP_ID + " =?";
		
		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(rid)});
		
		if (cursor != null && cursor.moveToFirst()) {
			note = new UserCPD();
			try {
				note.setStrCPDId(cursor.getString(cursor.getColumnIndex(CDP_ID)));
				note.setStrTitle(cursor.getString(cursor.getColumnIndex(CDP_TITLE)));
				note.setStrSummary(cursor.getString(cursor.getColumnIndex(CDP_SUMMARY)));
				note.setStrReflection(cursor.getString(cursor.getColumnIndex(CDP_REFLECTION)));
				note.setStrDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
				note.setStrTimeHours(cursor.getString(cursor.getColumnIndex(START_TIMEHOURS)));
				note.setStrTimeMinutes(cursor.getString(cursor.getColumnIndex(START_TIMEMINUTES)));
				// Only "true", in any case, gives true; NULL or any other text gives false.
				note.setImpact(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(IS_IMPACT))));
				note.setIsUploaded(cursor.getString(cursor.getColumnIndex(IS_UPLOADED)));
				note.setIsFlaged(cursor.getString(cursor.getColumnIndex(IS_FLAGED)));
				note.setIsRemindMe(cursor.getString(cursor.getColumnIndex(IS_REMINDME)));
				note.setStrCPDType(cursor.getString(cursor.getColumnIndex(CPD_TYPE)));
				note.setStrCPDTypeId(cursor.getString(cursor.getColumnIndex(CPD_TYPE_ID)));
				note.setStrPDPId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
				note.setStrPDPTitle(cursor.getString(cursor.getColumnIndex(PDP_TITLE)));
				note.setStrEvidenceText(cursor.getString(cursor.getColumnIndex(EVIDENCE_TEXT)));
				note.setStrURL(cursor.getString(cursor.getColumnIndex(URL)));
				note.setStrStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				note.setStrKeyWords(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
				note.setStrImpactReson(cursor.getString(cursor.getColumnIndex(IMPACT_RESON)));
				note.setStrCPDPoints(cursor.getString(cursor.getColumnIndex(CPD_POINTS)));
				note.setStrCreatedDateTime(cursor.getString(cursor.getColumnIndex(CREATED_DATE_TIME)));
				
				// String.split drops trailing empty strings, so "a,b," gives [a, b]; an empty column
				// gives an empty list. Evidence is parsed before the curriculum ids in the same try,
				// so a failure here also leaves the curriculum list unset.
				String strArrEviDence = cursor.getString(cursor.getColumnIndex(EVEDENCE));
				String patternEvi = ",";
				String[] evidenceParts = split(strArrEviDence, patternEvi);
				ArrayList<Uri> evidenceUris = new ArrayList<Uri>();
				for (int i = 0; i < evidenceParts.length		; i++) {
					evidenceUris.add(Uri.parse(evidenceParts[i]));
				}
				note.setArrEvidence(evidenceUris);
				
				String strarrCurriculum =  cursor.getString(cursor.getColumnIndex(CURRICULUM_IDS));
				String patternCr = ",";
				String[] curriculumIds = split(strarrCurriculum, patternCr);
				// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
				// callers can grow or shrink.
				List<String> curriculumIdList = Arrays.asList(curriculumIds);
				note.setArrCurriculumPoints(new ArrayList<String>(curriculumIdList));
			
			} catch (Exception e) {
			}
		}
		
		if (cursor != null) cursor.close();
		
		return note;
	}
	
	/**
	 * An order of "date", in any case, gives newest created first; any other value sorts by title
	 * ascending. A null order throws NullPointerException from equalsIgnoreCase before any query
	 * runs.
	 */
	public ArrayList<UserCPD> getUserCPDs(String order) {
		open();
		ArrayList<UserCPD> notes = null;
		Cursor cursor;
		
		if(!order.equalsIgnoreCase("date")){
			cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY "+CDP_TITLE+" ASC", null);
		}else{
			cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY "+CREATED_DATE_TIME+" DESC", null);
		}
		
		// The list is created only once a first row exists, so an empty table yields null.
		if (cursor != null && cursor.moveToFirst()) {
			notes = new ArrayList<UserCPD>();
			do {
				UserCPD note = new UserCPD();
				
				note.setStrCPDId(cursor.getString(cursor.getColumnIndex(CDP_ID)));
				note.setStrTitle(cursor.getString(cursor.getColumnIndex(CDP_TITLE)));
				note.setStrSummary(cursor.getString(cursor.getColumnIndex(CDP_SUMMARY)));
				note.setStrReflection(cursor.getString(cursor.getColumnIndex(CDP_REFLECTION)));
				note.setStrDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
				note.setStrTimeHours(cursor.getString(cursor.getColumnIndex(START_TIMEHOURS)));
				note.setStrTimeMinutes(cursor.getString(cursor.getColumnIndex(START_TIMEMINUTES)));
				note.setImpact(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(IS_IMPACT))));
				note.setIsUploaded(cursor.getString(cursor.getColumnIndex(IS_UPLOADED)));
				note.setIsFlaged(cursor.getString(cursor.getColumnIndex(IS_FLAGED)));
				note.setIsRemindMe(cursor.getString(cursor.getColumnIndex(IS_REMINDME)));
				note.setStrCPDType(cursor.getString(cursor.getColumnIndex(CPD_TYPE)));
				note.setStrCPDTypeId(cursor.getString(cursor.getColumnIndex(CPD_TYPE_ID)));
				note.setStrPDPId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
				note.setStrPDPTitle(cursor.getString(cursor.getColumnIndex(PDP_TITLE)));
				note.setStrEvidenceText(cursor.getString(cursor.getColumnIndex(EVIDENCE_TEXT)));
				note.setStrURL(cursor.getString(cursor.getColumnIndex(URL)));
				note.setStrStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				note.setStrKeyWords(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
				note.setStrImpactReson(cursor.getString(cursor.getColumnIndex(IMPACT_RESON)));
				note.setStrCPDPoints(cursor.getString(cursor.getColumnIndex(CPD_POINTS)));
				note.setStrCreatedDateTime(cursor.getString(cursor.getColumnIndex(CREATED_DATE_TIME)));
				
				// Curriculum ids and evidence each have their own try here, so a failure in one
				// still lets the other be set, unlike getUserCPD.
				String  strarrCurriculum =  cursor.getString(cursor.getColumnIndex(CURRICULUM_IDS));
				try{
				String patternCr = ",";
				String[] curriculumIds = split(strarrCurriculum, patternCr);
				List<String> curriculumIdList = Arrays.asList(curriculumIds);
				note.setArrCurriculumPoints(new ArrayList<String>(curriculumIdList));
				}catch(Exception  e){}
				
				try{
				String strArrEviDence = cursor.getString(cursor.getColumnIndex(EVEDENCE));
				String patternEvi = ",";
				String[] evidenceParts = split(strArrEviDence, patternEvi);
				ArrayList<Uri> evidenceUris = new ArrayList<Uri>();
				for (int i = 0; i < evidenceParts.length		; i++) {
					evidenceUris.add(Uri.parse(evidenceParts[i]));
				}
				note.setArrEvidence(evidenceUris);
				}catch(Exception e ){}
				
				// A record is built for every row but kept only if its status is non-null and not
				// "30". If every row fails this test, the result is an empty list rather than
				// null.
				if(!(cursor.getString(cursor.getColumnIndex(STATUS)) == null)){
					if(!(cursor.getString(cursor.getColumnIndex(STATUS)).equals("30"))){
						notes.add(note);
					}
				}
				
			} while (cursor.moveToNext());
		}
		
		if (cursor != null) cursor.close();
		
		return notes;
	}
	
	/**
	 * Returns rows whose flag column holds exactly 'true', with the largest start date first.
	 * Curriculum ids are not read here, so those records keep whatever UserCPD starts with.
	 */
	public ArrayList<UserCPD> getFlaggedUserCPDs() {
		open();
		ArrayList<UserCPD> notes = null;
		
		// SQLite's = on text is case-sensitive by default, so a stored "True" would not match.
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + IS_FLAGED + " = 'true' ORDER BY "+START_DATE+" DESC";
		
		Cursor cursor = database.rawQuery(query, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			notes = new ArrayList<UserCPD>();
			do {
				UserCPD note = new UserCPD();
				
				note.setStrCPDId(cursor.getString(cursor.getColumnIndex(CDP_ID)));
				note.setStrTitle(cursor.getString(cursor.getColumnIndex(CDP_TITLE)));
				note.setStrSummary(cursor.getString(cursor.getColumnIndex(CDP_SUMMARY)));
				note.setStrReflection(cursor.getString(cursor.getColumnIndex(CDP_REFLECTION)));
				note.setStrDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
				note.setStrTimeHours(cursor.getString(cursor.getColumnIndex(START_TIMEHOURS)));
				note.setStrTimeMinutes(cursor.getString(cursor.getColumnIndex(START_TIMEMINUTES)));
				note.setImpact(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(IS_IMPACT))));
				note.setIsUploaded(cursor.getString(cursor.getColumnIndex(IS_UPLOADED)));
				note.setIsFlaged(cursor.getString(cursor.getColumnIndex(IS_FLAGED)));
				note.setIsRemindMe(cursor.getString(cursor.getColumnIndex(IS_REMINDME)));
				note.setStrCPDType(cursor.getString(cursor.getColumnIndex(CPD_TYPE)));
				note.setStrCPDTypeId(cursor.getString(cursor.getColumnIndex(CPD_TYPE_ID)));
				note.setStrPDPId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
				note.setStrPDPTitle(cursor.getString(cursor.getColumnIndex(PDP_TITLE)));
				note.setStrEvidenceText(cursor.getString(cursor.getColumnIndex(EVIDENCE_TEXT)));
				note.setStrURL(cursor.getString(cursor.getColumnIndex(URL)));
				note.setStrStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				note.setStrKeyWords(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
				note.setStrImpactReson(cursor.getString(cursor.getColumnIndex(IMPACT_RESON)));
				note.setStrCPDPoints(cursor.getString(cursor.getColumnIndex(CPD_POINTS)));
				note.setStrCreatedDateTime(cursor.getString(cursor.getColumnIndex(CREATED_DATE_TIME)));
				
				try{
				String strArrEviDence = cursor.getString(cursor.getColumnIndex(EVEDENCE));
				String patternEvi = ",";
				String[] evidenceParts = split(strArrEviDence, patternEvi);
				ArrayList<Uri> evidenceUris = new ArrayList<Uri>();
				for (int i = 0; i < evidenceParts.length		; i++) {
					evidenceUris.add(Uri.parse(evidenceParts[i]));
				}
				note.setArrEvidence(evidenceUris);
				}catch(Exception e ){}
				
				if(!(cursor.getString(cursor.getColumnIndex(STATUS)) == null)){
					if(!(cursor.getString(cursor.getColumnIndex(STATUS)).equals("30"))){
						notes.add(note);
					}
				}
				
			} while (cursor.moveToNext());
		}
		
		if (cursor != null) cursor.close();
		
		return notes;
	}

	/**
	 * A stored comma list's items; an empty column gives none, where split would give one empty item.
	 */
	private static String[] split(String column, String pattern) {
		// A null column throws NullPointerException here. Every caller wraps this call in a try,
		// so a null column leaves that list unset on the record. The pattern is a regex, though a
		// plain comma matches literally.
		return column.isEmpty() ? new String[0] : column.split(pattern);
	}
	  
	/**
	 * Matches titles containing the term anywhere. SQLite's default LIKE ignores case only for
	 * ASCII letters, and % or _ inside the term act as wildcards. Evidence and curriculum ids are
	 * not read.
	 */
	public ArrayList<UserCPD> searchUserCPDs(String searchTerm) {
		open();
		ArrayList<UserCPD> notes = null;
		
		String query = "SELECT * FROM "+TABLE_NAME+" WHERE "+CDP_TITLE+" LIKE ?";
		
		// The term is bound as a parameter, with the wildcards concatenated around it; a null term
		// becomes the pattern "%null%".
		Cursor cursor = database.rawQuery(query, new String[]{"%" + searchTerm + "%"});
		
		if (cursor != null && cursor.moveToFirst()) {
			
			notes = new ArrayList<UserCPD>();
			
			do {
				UserCPD note = new UserCPD();
				
				note.setStrCPDId(cursor.getString(cursor.getColumnIndex(CDP_ID)));
				note.setStrTitle(cursor.getString(cursor.getColumnIndex(CDP_TITLE)));
				note.setStrSummary(cursor.getString(cursor.getColumnIndex(CDP_SUMMARY)));
				note.setStrReflection(cursor.getString(cursor.getColumnIndex(CDP_REFLECTION)));
				note.setStrDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
				note.setStrTimeHours(cursor.getString(cursor.getColumnIndex(START_TIMEHOURS)));
				note.setStrTimeMinutes(cursor.getString(cursor.getColumnIndex(START_TIMEMINUTES)));
				note.setImpact(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(IS_IMPACT))));
				note.setIsUploaded(cursor.getString(cursor.getColumnIndex(IS_UPLOADED)));
				note.setIsFlaged(cursor.getString(cursor.getColumnIndex(IS_FLAGED)));
				note.setIsRemindMe(cursor.getString(cursor.getColumnIndex(IS_REMINDME)));
				note.setStrCPDType(cursor.getString(cursor.getColumnIndex(CPD_TYPE)));
				note.setStrCPDTypeId(cursor.getString(cursor.getColumnIndex(CPD_TYPE_ID)));
				note.setStrPDPId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
				note.setStrPDPTitle(cursor.getString(cursor.getColumnIndex(PDP_TITLE)));
				note.setStrEvidenceText(cursor.getString(cursor.getColumnIndex(EVIDENCE_TEXT)));
				note.setStrURL(cursor.getString(cursor.getColumnIndex(URL)));
				note.setStrStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				note.setStrKeyWords(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
				note.setStrImpactReson(cursor.getString(cursor.getColumnIndex(IMPACT_RESON)));
				note.setStrCPDPoints(cursor.getString(cursor.getColumnIndex(CPD_POINTS)));
				note.setStrCreatedDateTime(cursor.getString(cursor.getColumnIndex(CREATED_DATE_TIME)));
			
				if(!(cursor.getString(cursor.getColumnIndex(STATUS)) == null)){
					if(!(cursor.getString(cursor.getColumnIndex(STATUS)).equals("30"))){
						notes.add(note);
					}
				}
				
			} 
			while (cursor.moveToNext());
		}
		
		if (cursor != null) cursor.close();
		
		return notes;
	}
	
	/**
	 * BETWEEN includes both ends: startDate 100 and endDate 200 keep rows dated 100 and 200.
	 * Evidence and curriculum ids are not loaded.
	 */
	public ArrayList<UserCPD> getCPDsByDate(long startDate, long endDate) {
		open();
		ArrayList<UserCPD> notes = null;
		
		// The two longs are spliced in as quoted literals. Because the column has integer
		// affinity, SQLite converts them to numbers, so the comparison is numeric.
		String query = "SELECT * FROM " + TABLE_NAME + " where " + START_DATE + " BETWEEN '" + startDate+ "' AND '" + endDate + "'";
		Cursor cursor = database.rawQuery(query, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			notes = new ArrayList<UserCPD>();
			
			do {
				UserCPD note = new UserCPD();
				
				note.setStrCPDId(cursor.getString(cursor.getColumnIndex(CDP_ID)));
				note.setStrTitle(cursor.getString(cursor.getColumnIndex(CDP_TITLE)));
				note.setStrSummary(cursor.getString(cursor.getColumnIndex(CDP_SUMMARY)));
				note.setStrReflection(cursor.getString(cursor.getColumnIndex(CDP_REFLECTION)));
				note.setStrDate(cursor.getString(cursor.getColumnIndex(START_DATE)));
				note.setStrTimeHours(cursor.getString(cursor.getColumnIndex(START_TIMEHOURS)));
				note.setStrTimeMinutes(cursor.getString(cursor.getColumnIndex(START_TIMEMINUTES)));
				note.setImpact(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(IS_IMPACT))));
				note.setIsUploaded(cursor.getString(cursor.getColumnIndex(IS_UPLOADED)));
				note.setIsFlaged(cursor.getString(cursor.getColumnIndex(IS_FLAGED)));
				note.setIsRemindMe(cursor.getString(cursor.getColumnIndex(IS_REMINDME)));
				note.setStrCPDType(cursor.getString(cursor.getColumnIndex(CPD_TYPE)));
				note.setStrCPDTypeId(cursor.getString(cursor.getColumnIndex(CPD_TYPE_ID)));
				note.setStrPDPId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
				note.setStrPDPTitle(cursor.getString(cursor.getColumnIndex(PDP_TITLE)));
				note.setStrEvidenceText(cursor.getString(cursor.getColumnIndex(EVIDENCE_TEXT)));
				note.setStrURL(cursor.getString(cursor.getColumnIndex(URL)));
				note.setStrStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				note.setStrKeyWords(cursor.getString(cursor.getColumnIndex(KEY_WORDS)));
				note.setStrImpactReson(cursor.getString(cursor.getColumnIndex(IMPACT_RESON)));
				note.setStrCPDPoints(cursor.getString(cursor.getColumnIndex(CPD_POINTS)));
				note.setStrCreatedDateTime(cursor.getString(cursor.getColumnIndex(CREATED_DATE_TIME)));
				
				if(!(cursor.getString(cursor.getColumnIndex(STATUS)) == null)){
					if(!(cursor.getString(cursor.getColumnIndex(STATUS)).equals("30"))){
						notes.add(note);
					}
				}
				
			} while (cursor.moveToNext());
		}
		
		if (cursor != null) cursor.close();
		
		return notes;
	}
	
	/**
	 * Uses the same inclusive start-date range as getCPDsByDate, but counts every row regardless
	 * of status.
	 */
	public float getCPDPointsByDate(long startDate, long endDate) {
		open();
		String query = "SELECT SUM("+CPD_POINTS+") FROM "+TABLE_NAME+" where " + START_DATE + " BETWEEN '" + startDate+ "' AND '" + endDate + "'";
		
		float cpdPoints = 0;
		Cursor cursor = database.rawQuery(query,null);
		
		if (cursor != null && cursor.moveToFirst()) {
			try {
				// SUM yields NULL when no row is in range. Float.parseFloat(null) then throws
				// NullPointerException, which the general catch absorbs, so the method returns 0.
				// An integer sum such as 7 parses as 7.0.
				cpdPoints = Float.parseFloat(cursor.getString(0));
			} catch (NumberFormatException e) {	
			} catch (Exception e) {	//ignore
			}
		}
		
		if (cursor != null) cursor.close();
		
		return cpdPoints;
	}
	
	/**
	 * Returns the smallest stored start date, or 0 when the table is empty.
	 */
	public long getFirstUserCPDDate() {
		open();
		// SQLite sorts NULL first in ascending order, so a row without a start date is the one
		// read. Long.parseLong then throws NumberFormatException out of this method.
		String query = "SELECT "+START_DATE+" FROM "+TABLE_NAME+" ORDER BY "+START_DATE+" ASC";
		
		Cursor cursor = database.rawQuery(query,null);
		long date = 0;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				date = Long.parseLong(cursor.getString(cursor.getColumnIndex(START_DATE)));
			}
		} finally {
			// The finally closes the cursor even when parsing throws, before the exception leaves
			// the method.
			if (cursor != null) cursor.close();
		}
		
		return date;
	}
	
}
