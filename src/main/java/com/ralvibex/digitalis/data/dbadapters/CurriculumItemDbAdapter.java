/*
 * Stores and reads curriculum items in the CurriculumItem table. Each row has a unique text id, a
 * title, the curriculumId of the curriculum it belongs to, an item number, a parent item id and
 * further text fields. A single lazily created instance holds the context, and every public method
 * calls open() first for the shared writable database. Inserts check find, so an id is stored
 * once. The readers fetch one item by id, or every item whose curriculumId matches, and copy each
 * row into a CurriculumItem.
 */
package com.ralvibex.digitalis.data.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvibex.digitalis.entities.CurriculumItem;

import java.util.ArrayList;

public class CurriculumItemDbAdapter extends BaseDbAdapter {

    /**
     * Set on the first getInstance call and reused with that call's context.
     */
    private static volatile CurriculumItemDbAdapter instance;// ensure that its only 1 instance across application
    private static final String TABLE_NAME = "CurriculumItem";
    private static final String TAG = "CurriculumItemDbAdapter";
    /**
     * Like the Curriculum table's key, this column is named "id". Items link to a curriculum
     * through curriculumId, whose value is the curriculum's id text, not its _id.
     */
    private static final String CURRICULUM_ITEM_ID = "id";
    private static final String TITLE = "title";
    private static final String CURRICULUM_ID = "curriculumId";
    private static final String ITEM_NO = "itemNumber";
    /**
     * Holds another item's id as text; nothing in this table requires that item to exist.
     */
    private static final String PARENT_ITEM_ID = "parentItemId";
    private static final String CURRICULUM_ITEM2 = "CurriculumItem2";
    private static final String CREATED_DATE = "createddate";
    private static final String CREATED_BY = "createdBy";

    /**
     * Use getInstance method to get the object
     *
     * @param context
     */
    private CurriculumItemDbAdapter(Context context) {
        this.context = context;
    }

    public static String getCreateTableStatement() {
        String statement = CREATE_TABLE_PRE_TEXT + TABLE_NAME + "(_id integer primary key autoincrement, ";
        statement += CURRICULUM_ITEM_ID + " text unique,";
        statement += TITLE + " text,";
        // No foreign key is declared, so an item row can remain after its curriculum is deleted.
        statement += CURRICULUM_ID + " text,";
        statement += ITEM_NO + " text,";
        statement += PARENT_ITEM_ID + " text,";
        statement += CURRICULUM_ITEM2 + " text,";
        statement += CREATED_DATE + " text,";
        statement += CREATED_BY + " text);";

        return statement;
    }

    public static String getDeleteTableStatement() {
        return getDeleteTableStatement(TABLE_NAME);
    }

    /**
     * Not synchronized; the context from the first call is kept.
     */
    public static CurriculumItemDbAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new CurriculumItemDbAdapter(context);
        }
        return instance;
    }

    /**
     * @param curriculumItem
     * @return row id of insertion, or zero if the id already exists or an exception occurred
     */
    public long createCurriculumItem(CurriculumItem curriculumItem) {
        // Returns the new row id, -1 if SQLite refuses the row, or 0 when the id already exists or
        // anything in the try block throws. Inserting item "I1" twice gives a row id first and
        // then 0.
        long id = 0;
        this.open();

        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put(CURRICULUM_ITEM_ID, curriculumItem.getId());
            // The object's item title is stored in the title column and is read back into
            // itemTitle by both readers.
            contentValues.put(TITLE, curriculumItem.getItemTitle());
            contentValues.put(CURRICULUM_ID, curriculumItem.getCurriculumId());
            contentValues.put(ITEM_NO, curriculumItem.getItemNumber());
            contentValues.put(PARENT_ITEM_ID, curriculumItem.getParentItemId());
            contentValues.put(CURRICULUM_ITEM2, curriculumItem.getCurriculumItem2());
            contentValues.put(CREATED_DATE, curriculumItem.getCreateddate());
            contentValues.put(CREATED_BY, curriculumItem.getCreatedby());

            // The lookup runs after the values are collected, and it reopens the database through
            // the same helper.
            if (!find(curriculumItem.getId())) {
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
     * Delete CurriculumItem with given ID
     *
     * @param curriculumItemId
     * @return number of deleted rows
     */
    public long deleteCurriculumItem(String curriculumItemId) {
        this.open();
        // Removes only the item with this id; child items whose parentItemId names it stay in the
        // table.
        return this.database.delete(TABLE_NAME, CURRICULUM_ITEM_ID + "=?", new String[]{String.valueOf(curriculumItemId)});
    }

    /**
     * Check if the given CurriculumItem id is already available in the database......
     *
     * @param curriculumItemId
     * @return true if already exists else false
     */
    public boolean find(String curriculumItemId) {
        int count = 0;

        this.open();

        Cursor cursor = null;
        // COUNT(*) always returns one row, so count is the number of rows with this id, which is 0
        // or 1 under the unique constraint.
        final String query = "SELECT COUNT(*) AS count FROM " + TABLE_NAME + " WHERE " + CURRICULUM_ITEM_ID + "=?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(curriculumItemId)});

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
     * Returns null if the id is absent. If a column read throws, the item is returned with only
     * the fields set before it.
     */
    public CurriculumItem getCurriculumItem(String curriculumItemId) {
        CurriculumItem curriculumItem = null;
        this.open();

        Cursor cursor = null;
        final String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CURRICULUM_ITEM_ID + "=?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(curriculumItemId)});

        if (cursor != null && cursor.moveToFirst()) {
            curriculumItem = new CurriculumItem();

            try {

                curriculumItem.setId(cursor.getString(cursor.getColumnIndex(CURRICULUM_ITEM_ID)));
                curriculumItem.setItemTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                curriculumItem.setCurriculumId(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                curriculumItem.setItemNumber(cursor.getString(cursor.getColumnIndex(ITEM_NO)));
                curriculumItem.setParentItemId(cursor.getString(cursor.getColumnIndex(PARENT_ITEM_ID)));
                curriculumItem.setCurriculumItem2(cursor.getString(cursor.getColumnIndex(CURRICULUM_ITEM2)));
                curriculumItem.setCreateddate(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                curriculumItem.setCreatedby(cursor.getString(cursor.getColumnIndex(CREATED_BY)));


            } catch (Exception e) {
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return curriculumItem;
    }

    /**
     * Returns a raw list of CurriculumItem objects for every row whose curriculumId equals the
     * given value, in no set order. The result is null, not an empty list, when nothing matches.
     */
    public ArrayList getCurriculumsByCurriculumId(String curriculumId) {
        ArrayList curriculumItems = null;
        this.open();

        Cursor cursor = null;
        final String query = "SELECT * FROM " + TABLE_NAME + " WHERE "+CURRICULUM_ID+" = ?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(curriculumId)});

        if (cursor != null && cursor.moveToFirst()) {//moveToFirst() moves to first raw and returns true or false
            // The list is created only on the first row, which is why no matches gives null.
            curriculumItems = new ArrayList<>();
            do {
                CurriculumItem curriculumItem = new CurriculumItem();
                // This loop has no try block, so an exception while reading a column goes to the
                // caller.
                curriculumItem.setId(cursor.getString(cursor.getColumnIndex(CURRICULUM_ITEM_ID)));
                curriculumItem.setItemTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                curriculumItem.setCurriculumId(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                curriculumItem.setItemNumber(cursor.getString(cursor.getColumnIndex(ITEM_NO)));
                curriculumItem.setParentItemId(cursor.getString(cursor.getColumnIndex(PARENT_ITEM_ID)));
                curriculumItem.setCurriculumItem2(cursor.getString(cursor.getColumnIndex(CURRICULUM_ITEM2)));
                curriculumItem.setCreateddate(cursor.getString(cursor.getColumnIndex(CREATED_DATE)));
                curriculumItem.setCreatedby(cursor.getString(cursor.getColumnIndex(CREATED_BY)));

                curriculumItems.add(curriculumItem);

            } while (cursor.moveToNext());//Move the cursor to the next row.
        }

        if (cursor != null) {
            cursor.close();
        }

        return curriculumItems;
    }
}
