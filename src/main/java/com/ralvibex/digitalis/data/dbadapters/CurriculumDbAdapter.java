/*
 * Stores and reads curricula in the Curriculum table. Each row is keyed by a unique text id and
 * also holds a title, Dc, a description, created and modified fields and a user id, all as text.
 * One lazily built instance keeps the context, and every public method calls open() for the shared
 * writable database before it works. Inserts go through find, so an id is stored at most once. The
 * read methods copy each cursor row into a Curriculum object field by field.
 */
package com.ralvibex.digitalis.data.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvibex.digitalis.entities.Curriculum;

import java.util.ArrayList;

public class CurriculumDbAdapter extends BaseDbAdapter {

    /**
     * Set by the first getInstance call and reused afterwards, together with the context it was
     * built with.
     */
    private static volatile CurriculumDbAdapter instance;// ensure that its only 1 instance across application
    private static final String TABLE_NAME = "Curriculum";
    private static final String TAG = "CurriculumDbAdapter";
    /**
     * These constants name the columns in the create statement, the insert and both readers.
     * Because the table is created only if it does not exist, renaming one leaves an installed
     * table with its old column names.
     */
    private static final String CURRICULUM_ID = "id";
    private static final String TITLE = "title";
    private static final String DC = "Dc";
    private static final String DESCRIPTION = "description";
    private static final String MODYFIED_BY = "modifiedBy";
    private static final String MODIFIED_DATE = "modifiedDate";
    private static final String CREATED_DATE = "createddate";
    private static final String CREATED_BY = "createdBy";
    private static final String USER_ID = "userId";

    /**
     * Use getInstance method to get the object
     *
     * @param context
     */
    private CurriculumDbAdapter(Context context) {
        this.context = context;
    }

    public static String getCreateTableStatement() {
        // Dates are text columns, so SQLite compares and sorts them as strings.
        String statement = CREATE_TABLE_PRE_TEXT + TABLE_NAME + "(_id integer primary key autoincrement, ";
        statement += CURRICULUM_ID + " text unique,";
        statement += TITLE + " text,";
        statement += DC + " text,";
        statement += DESCRIPTION + " text,";
        statement += MODYFIED_BY + " text,";
        statement += MODIFIED_DATE + " text,";
        statement += CREATED_DATE + " text,";
        statement += CREATED_BY + " text,";
        statement += USER_ID + " text);";

        return statement;
    }

    public static String getDeleteTableStatement() {
        return getDeleteTableStatement(TABLE_NAME);
    }

    /**
     * Not synchronized; the first caller's context is the one stored.
     */
    public static CurriculumDbAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new CurriculumDbAdapter(context);
        }
        return instance;
    }

    /**
     * @param curriculum
     * @return row id of insertion, or zero if the id already exists or an exception occurred
     */
    public long createCurriculum(Curriculum curriculum) {
        // Returns 0 both for an id already present and for any exception in the try block.
        // Otherwise it returns the new row id from insert, or -1 if SQLite refuses the row.
        long id = 0;
        this.open();

        ContentValues contentValues = new ContentValues();

        try {
            // Each column is taken from the Curriculum object as it is. A null curriculum throws
            // here and is caught below, giving 0.
            contentValues.put(CURRICULUM_ID, curriculum.getId());
            contentValues.put(TITLE, curriculum.getTitle());
            contentValues.put(DC, curriculum.getDc());
            contentValues.put(DESCRIPTION, curriculum.getDescription());
            contentValues.put(MODYFIED_BY, curriculum.getModifiedby());
            contentValues.put(MODIFIED_DATE, curriculum.getModifieddate());
            contentValues.put(CREATED_DATE, curriculum.getCreateddate());
            contentValues.put(CREATED_BY, curriculum.getCreatedby());
            contentValues.put(USER_ID, curriculum.getUserid());

            // find reopens through the same helper; the check keeps a duplicate id from reaching
            // the unique column.
            if (!find(curriculum.getId())) {
                id = this.database.insert(TABLE_NAME, null, contentValues);
            }

        } catch (NullPointerException e) {
            id = 0;
        } catch (Exception e) {
            id = 0;
        }

        return id;
    }

    /**
     * Delete Curriculum with given ID
     *
     * @param curriculumId
     * @return number of deleted rows
     */
    public long deleteCurriculum(String curriculumId) {
        this.open();
        // Returns the number of rows removed, which is 0 or 1 given the unique id. A null id is
        // sent as the text "null". Rows in CurriculumItem that carry this curriculum's id are not
        // touched.
        return this.database.delete(TABLE_NAME, CURRICULUM_ID + "=?", new String[]{String.valueOf(curriculumId)});
    }

    /**
     * Check if the given Curriculum id is already available in the database......
     *
     * @param id
     * @return true if already exists else false
     */
    public boolean find(String id) {
        int count = 0;

        this.open();

        Cursor cursor = null;
        // COUNT(*) returns exactly one row, so count ends as the number of rows with this id.
        final String query = "SELECT COUNT(*) AS count FROM " + TABLE_NAME + " WHERE " + CURRICULUM_ID + "=?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor != null && cursor.moveToFirst()) {
            try {
                count = cursor.getInt(0);
            } catch (Exception e) {
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no row matches. A failure while reading a column leaves a Curriculum with
     * only the fields set before it.
     */
    public Curriculum getCurriculum(String id) {
        Curriculum curriculum = null;
        this.open();

        Cursor cursor = null;
        final String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CURRICULUM_ID + "=?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor != null && cursor.moveToFirst()) {
            curriculum = new Curriculum();

            try {

                curriculum.setId(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                curriculum.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                curriculum.setDc(cursor.getString(cursor.getColumnIndex(DC)));
                curriculum.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                curriculum.setModifiedby(cursor.getString(cursor.getColumnIndex(MODYFIED_BY)));
                curriculum.setModifieddate(cursor.getString(cursor.getColumnIndex(MODIFIED_DATE)));
                curriculum.setCreateddate(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                curriculum.setCreatedby(cursor.getString(cursor.getColumnIndex(CREATED_BY)));
                curriculum.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));

            } catch (Exception e) {
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return curriculum;
    }

    public ArrayList<Curriculum> getCurriculums() {
        ArrayList<Curriculum> curriculums = null;
        this.open();

        Cursor cursor = null;
        // NOCASE makes the sort ignore ASCII letter case, so the titles "apple", "Banana" and
        // "cherry" come back in that order rather than with "Banana" first.
        final String query = "SELECT * FROM " + TABLE_NAME+" ORDER BY "+TITLE+" COLLATE NOCASE ASC;";

        cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {//moveToFirst() moves to first raw and returns true or false
            // Built only when there is a first row, so an empty table returns null rather than an
            // empty list.
            curriculums = new ArrayList<>();
            do {
                Curriculum curriculum = new Curriculum();
                // Unlike getCurriculum, this has no try block, so an exception while reading a
                // column reaches the caller.
                curriculum.setId(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                curriculum.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                curriculum.setDc(cursor.getString(cursor.getColumnIndex(DC)));
                curriculum.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                curriculum.setModifiedby(cursor.getString(cursor.getColumnIndex(MODYFIED_BY)));
                curriculum.setModifieddate(cursor.getString(cursor.getColumnIndex(MODIFIED_DATE)));
                curriculum.setCreateddate(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                curriculum.setCreatedby(cursor.getString(cursor.getColumnIndex(CREATED_BY)));
                curriculum.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));

                curriculums.add(curriculum);
            } while (cursor.moveToNext());//Move the cursor to the next row.
        }

        if (cursor != null) {
            cursor.close();
        }

        return curriculums;
    }
}
