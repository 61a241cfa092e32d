/*
 * Stores and reads CPD types in the CPDTypes table, each row holding a text id and a name. A
 * single lazily built instance holds the context, and each public method calls open() for the
 * shared writable database before running a parameterized query or an insert. Inserts go through
 * find first, so one cpdTypeId is stored at most once. The readers turn cursor rows into CPDType
 * objects.
 */
package com.ralvibex.digitalis.data.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvibex.digitalis.entities.CPDType;

import java.util.ArrayList;

public class CPDTypeDbAdapter extends BaseDbAdapter {

    /**
     * Created on the first getInstance call and kept, along with the context that later open calls
     * use.
     */
    private static volatile CPDTypeDbAdapter instance;// ensure that its only 1 instance across application
    private static final String TABLE_NAME = "CPDTypes";
    private static final String TAG = "CPDTypeDbAdapter";
    private static final String CDP_TYPE_ID = "cpdTypeId";
    private static final String CDP_TYPE_NAME = "cpdTypeName";

    /**
     * Use getInstance method to get the object
     *
     * @param context
     */
    private CPDTypeDbAdapter(Context context) {
        this.context = context;
    }

    public static String getCreateTableStatement() {
        // _id is SQLite's own row key. cpdTypeId holds the app's id and is unique, so the database
        // also refuses a second row with the same id.
        String statement = CREATE_TABLE_PRE_TEXT + TABLE_NAME + "(_id integer primary key autoincrement, ";
        statement += CDP_TYPE_ID + " text unique,";
        statement += CDP_TYPE_NAME + " text);";

        return statement;
    }

    public static String getDeleteTableStatement() {
        return getDeleteTableStatement(TABLE_NAME);
    }

    /**
     * There is no lock here, so the first caller's context is the one stored.
     */
    public static CPDTypeDbAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new CPDTypeDbAdapter(context);
        }
        return instance;
    }

    /**
     * @param cPDType
     * @return row id of insertion, or zero if the id already exists or an exception occurred
     */
    public long createCPDType(CPDType cPDType) {
        // Stays 0 when the id already exists or when anything in the try block throws, so 0 means
        // nothing was inserted. Inserting type "A" twice returns a row id the first time and 0 the
        // second. insert itself returns -1 when SQLite refuses the row.
        long id = 0;
        this.open();

        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put(CDP_TYPE_ID, cPDType.getId());
            contentValues.put(CDP_TYPE_NAME, cPDType.getTypeName());

            // find reopens the database through the same helper; checking first means a duplicate
            // id is skipped rather than sent to the unique column.
            if (!find(cPDType.getId())) {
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
     * Delete CPD Type with given ID
     *
     * @param cPDTypeID
     * @return number of deleted rows
     */
    public long deleteCPDType(String cPDTypeID) {
        this.open();
        // String.valueOf turns a null id into the text "null", which matches only a row whose id
        // is that text.
        return this.database.delete(TABLE_NAME, CDP_TYPE_ID + "=?", new String[]{String.valueOf(cPDTypeID)});
    }

    /**
     * Check if the given CPDType id is already available in the database......
     *
     * @param id
     * @return true if already exists else false
     */
    public boolean find(String id) {
        int count = 0;

        this.open();

        Cursor cursor = null;
        // COUNT(*) always yields one row, so moveToFirst succeeds and count becomes the number of
        // matching rows; with the unique id column that is 0 or 1.
        final String query = "SELECT COUNT(*) AS count FROM " + TABLE_NAME + " WHERE " + CDP_TYPE_ID + "=?";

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
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     * Rows come back in no set order.
     */
    public ArrayList getCPDTypes() {
        ArrayList cpdTypes = null;
        this.open();

        Cursor cursor = null;
        final String query = "SELECT * FROM " + TABLE_NAME;

        cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {//moveToFirst() moves to first raw and returns true or false
            // The list is created only once a first row exists, which is where the null for an
            // empty table comes from.
            cpdTypes = new ArrayList<CPDType>();
            do {
                CPDType cpdType = new CPDType();
                cpdType.setId(cursor.getString(cursor.getColumnIndex(CDP_TYPE_ID)));
                cpdType.setTypeName(cursor.getString(cursor.getColumnIndex(CDP_TYPE_NAME)));

                cpdTypes.add(cpdType);
            } while (cursor.moveToNext());//Move the cursor to the next row.
        }

        if (cursor != null) {
            cursor.close();
        }

        return cpdTypes;
    }

    /**
     * Returns null when no row has this id. If reading a column throws, the object is still
     * returned with whatever fields were set before the failure.
     */
    public CPDType getCPDType(String id) {
        CPDType cPDType = null;
        this.open();

        Cursor cursor = null;
        final String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CDP_TYPE_ID + "=?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor != null && cursor.moveToFirst()) {
            cPDType = new CPDType();

            try {
                cPDType.setId(cursor.getString(cursor.getColumnIndex(CDP_TYPE_ID)));
                cPDType.setTypeName(cursor.getString(cursor.getColumnIndex(CDP_TYPE_NAME)));

            } catch (Exception e) {
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return cPDType;
    }
}
