/*
 * Stores PDP records in a local SQLite table named "PDP" and reads them back, mapping each column
 * to and from the PDP entity's getters and setters. getInstance hands out one shared adapter, and
 * each instance method calls open() before it uses the inherited database field. Records are keyed
 * by the text id column, which the table declares unique. The autoincrement _id column is never
 * read or written here. createPDP checks with find and skips ids that are already stored, and
 * getPDPs filters rows by their status after reading them.
 */
package com.ralvibex.digitalis.data.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvibex.digitalis.entities.PDP;

import java.util.ArrayList;

public class PDPDbAdapter extends BaseDbAdapter {
    private static final String TAG = PDPDbAdapter.class.getSimpleName();
    /**
     * Table name shared by the create, delete and query statements, so changing it also changes
     * the table that getDeleteTableStatement targets.
     */
    private static final String TABLE_NAME = "PDP";

    /**
     * Text key used in every WHERE clause here; it is separate from the autoincrement _id primary
     * key.
     */
    private static final String PDP_ID = "id";
    private static final String TITLE = "title";
    private static final String DC = "Dc";
    private static final String USER_ID = "userid";
    /**
     * The column is spelled "strtDate" and differs from the constant's name, so SQL written by
     * hand must use this string value.
     */
    private static final String START_DATE = "strtDate";
    private static final String END_DATE = "endDate";
    private static final String MODIFIED_DATE = "modifiedDate";
    private static final String CREATED_DATE = "createddate";
    private static final String CURRICULUM_ID = "curriculumid";
    private static final String REMARKS = "remarks";
    private static final String CURRICULUM = "Curriculum";
    private static final String PDP_STATUS = "pdp_status";
    /**
     * Created lazily in getInstance; the Context passed on that first call is the one kept for all
     * later callers.
     */
    private static volatile PDPDbAdapter instance;

    private PDPDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds the adapter only when none exists; after that, the context argument of later calls is
     * ignored.
     */
    public static PDPDbAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new PDPDbAdapter(context);
        }

        return instance;
    }

    /**
     * Column order here differs from the order of the puts in createPDP, which does not matter
     * because inserts and reads go by column name. "id text unique" means a second row with the
     * same id would break the constraint, so createPDP checks with find before inserting.
     */
    public static String getCreateTableStatement() {
        return "create table if not exists " + TABLE_NAME + "("
                + "_id integer primary key autoincrement, "
                + PDP_ID + " text unique,"
                + TITLE + " text,"
                + DC + " text,"
                + USER_ID + " text,"
                + START_DATE + " text,"
                + MODIFIED_DATE + " text,"
                + CREATED_DATE + " text,"
                + CURRICULUM_ID + " text,"
                + REMARKS + " text,"
                + PDP_STATUS + " text,"
                + END_DATE + " text,"
                + CURRICULUM + " text);";

    }

    /**
     * Delegates to the inherited helper with this table's name.
     */
    public static String getDeleteTableStatement() {
        return getDeleteTableStatement(TABLE_NAME);
    }

    /**
     * Create new PDP record, unless one with the same id already exists
     */
    public long createPDP(PDP pdp) {
        open();

        ContentValues values = new ContentValues();
        // Stays 0 when the id is already stored, or when filling values throws a
        // NullPointerException, for example on a null pdp; otherwise it holds what database.insert
        // returns.
        long result = 0;
        try {
            values.put(PDP_ID, pdp.getId());
            values.put(TITLE, pdp.getTitle());
            values.put(DC, pdp.getDc());
            values.put(USER_ID, pdp.getUserid());
            values.put(START_DATE, pdp.getStart_date());
            values.put(MODIFIED_DATE, pdp.getModifieddate());
            values.put(CREATED_DATE, pdp.getCreateddate());
            values.put(CURRICULUM_ID, pdp.getCurriculumid());
            values.put(REMARKS, pdp.getRemarks());
            values.put(PDP_STATUS, pdp.getPdp_status());
            values.put(END_DATE, pdp.getEnd_date());
            values.put(CURRICULUM, pdp.getCurriculum());


            // find opens the database and queries again; if the id is present, nothing is inserted
            // and the existing row is left as it was rather than updated.
            if (!find(pdp.getId())) {
                result = database.insert(TABLE_NAME, null, values);
            }
        } catch (NullPointerException e) {
        }

        return result;
    }

    /**
     * Delete PDP
     */
    public long deletePDP(String id) {
        open();
        // Matches the text id, not _id; String.valueOf turns a null id into the text "null", so
        // only a row whose id is that text would match. Returns what database.delete reports.
        return database.delete(TABLE_NAME, PDP_ID + "=?", new String[]{String.valueOf(id)});

    }

    /**
     * Check if PDP exists
     */
    public boolean find(String id) {
        open();
        boolean result = false;
        // COUNT(*) returns exactly one row, so moveToFirst succeeds whenever the query runs, and
        // the unique id column keeps the count at 0 or 1.
        String sql = "SELECT COUNT(*) AS count FROM " + TABLE_NAME + " WHERE " + PDP_ID + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
        int count = 0;

        if (cursor != null) {
            try {
                // An exception while reading the count is swallowed and leaves count at 0, so find
                // then returns false.
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
            }
        }

        // Closed outside the try, so the cursor is released even when reading failed.
        if (cursor != null) {
            cursor.close();
        }

        // Example: a stored id "P1" gives count 1 and true; an unknown id gives 0 and false.
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Get a single PDP record
     */
    public PDP getPDP(String id) {
        open();

        // Stays null when no row matches, so callers must check for null.
        PDP pdp = null;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + PDP_ID + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pdp = new PDP();
                // Fields are set in order; if one read throws, for instance when getColumnIndex
                // returns -1 for a missing column, the later setters are skipped and a partly
                // filled PDP is returned.
                try {
                    pdp.setId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
                    pdp.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    pdp.setDc(cursor.getString(cursor.getColumnIndex(DC)));
                    pdp.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
                    pdp.setStart_date(cursor.getString(cursor.getColumnIndex(START_DATE)));
                    pdp.setModifieddate(cursor.getString(cursor.getColumnIndex(MODIFIED_DATE)));
                    pdp.setCreateddate(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                    pdp.setCurriculumid(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                    pdp.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS)));
                    pdp.setPdp_status(cursor.getString(cursor.getColumnIndex(PDP_STATUS)));
                    pdp.setEnd_date(cursor.getString(cursor.getColumnIndex(END_DATE)));
                    pdp.setCurriculum(cursor.getString(cursor.getColumnIndex(CURRICULUM)));

                } catch (Exception e) {
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return pdp;
    }

    /**
     * Overwrites only the status column of the row with this id; an unknown id updates no rows,
     * and the result of update is not returned.
     */
    public void changePDPstatus(String id, String status) {
        open();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PDP_STATUS, status);
        database.update(TABLE_NAME, contentValues, PDP_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Get all the PDP records, skipping those with status "30" or no status
     */
    public ArrayList<PDP> getPDPs() {
        open();

        // Remains null when the table has no rows, while a table whose rows are all filtered out
        // gives an empty list, so callers must handle both cases.
        ArrayList<PDP> pdps = null;
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null) {
            // The whole loop sits in one try, so an exception on any row stops reading and returns
            // the rows collected so far.
            try {
                if (cursor.moveToFirst()) {
                    pdps = new ArrayList<PDP>();
                    do {
                        PDP pdp = new PDP();
                        pdp.setId(cursor.getString(cursor.getColumnIndex(PDP_ID)));
                        pdp.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                        pdp.setDc(cursor.getString(cursor.getColumnIndex(DC)));
                        pdp.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
                        pdp.setStart_date(cursor.getString(cursor.getColumnIndex(START_DATE)));
                        pdp.setModifieddate(cursor.getString(cursor.getColumnIndex(MODIFIED_DATE)));
                        pdp.setCreateddate(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                        pdp.setCurriculumid(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                        pdp.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS)));
                        pdp.setPdp_status(cursor.getString(cursor.getColumnIndex(PDP_STATUS)));
                        pdp.setEnd_date(cursor.getString(cursor.getColumnIndex(END_DATE)));
                        pdp.setCurriculum(cursor.getString(cursor.getColumnIndex(CURRICULUM)));
                        // Rows with status "30" or no status are fully read but left out of the result.
                        if (pdp.getPdp_status() != null && !pdp.getPdp_status().equals("30"))
                            pdps.add(pdp);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            }
        }

        // Closed whether or not the loop finished, including after a swallowed exception.
        if (cursor != null) {
            cursor.close();
        }

        return pdps;
    }
}
