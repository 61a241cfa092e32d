/*
 * Shared base for the table adapters. Subclasses set context in their private constructors. open()
 * fetches the singleton helper and a writable database into the protected fields, and the static
 * helper builds a DELETE statement that empties a named table.
 */
package com.ralvibex.digitalis.data.dbadapters;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralvibex.digitalis.data.SQLiteDataBaseHelper;

public class BaseDbAdapter {
    public static final String CREATE_TABLE_PRE_TEXT = "create table if not exists ";
    protected Context context;
    protected SQLiteDatabase database;
    protected SQLiteDataBaseHelper dbHelper;
    protected StringBuilder stringBuilder;

    /**
     * Created on the first call and then reused, so callers get the same builder with whatever
     * text it already holds.
     */
    protected StringBuilder getStringBuilder() {
        if (stringBuilder == null) {
            stringBuilder = new StringBuilder();
        }
        return stringBuilder;
    }

    /**
     * Open the connection with the database
     *
     * @throws SQLException
     */
    public synchronized void open() throws SQLException {
        // database is set only here, so this must run before any query; each subclass query method
        // calls it first.
        dbHelper = SQLiteDataBaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();//get writable instance from database
    }

    /**
     * Close the connection with database
     */
    public synchronized void close() {
        // Closes the shared helper, which closes the database every adapter holds, not only this
        // one's.
        dbHelper.close();
    }

    public static String getDeleteTableStatement(String table) {
        // Has no WHERE clause, so every row goes but the table stays.
        return "DELETE FROM " + table;
    }

}
