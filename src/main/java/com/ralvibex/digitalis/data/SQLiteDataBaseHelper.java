/*
 * Owns the single SQLite database file that all the table adapters share. The helper is a lazily
 * built singleton. onCreate builds the five tables from the create statements each adapter
 * publishes, and the truncate methods empty tables with the adapters' DELETE statements. Every
 * adapter reaches the database through getInstance, so the context passed on the first call is the
 * one kept from then on.
 */
package com.ralvibex.digitalis.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvibex.digitalis.data.dbadapters.BaseDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.CPDTypeDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.CurriculumDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.CurriculumItemDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.PDPDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.UserCPDDbAdapter;

/**
 * <p>
 * Use this class as single database helper available to every body (all Context classes)
 * <p>
 * How Use:
 * <code>SQLiteDatabase db = SQLiteDataBaseHelper.getInstance(context).getReadableDatabase(); or db.getWritableDatabase() which ever you want</code>
 */
public class SQLiteDataBaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper: the framework calls onCreate when no database file exists, and
     * onUpgrade when this number is higher than the stored one.
     */
    public static final int DATABASE_VERSION = 1;
    private static String dbName = "DigitalisDB";
    private static SQLiteDataBaseHelper instance;

    /**
     * Use getInstance() method, as it will return only 1 instance of database helper class
     *
     * @param context
     */
    private SQLiteDataBaseHelper(Context context) {
        // No cursor factory is given, so the default cursors are used.
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; later starts skip it.
        createTables(db);
    }

    /**
     * Nothing is migrated here, so raising the version number changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each statement starts with "create table if not exists", so running this on a database that
     * already has the tables leaves them and their rows alone.
     */
    public synchronized void createTables(final SQLiteDatabase db) {
        db.execSQL(UserCPDDbAdapter.getCreateTableStatement());
        db.execSQL(CPDTypeDbAdapter.getCreateTableStatement());
        db.execSQL(PDPDbAdapter.getCreateTableStatement());
        db.execSQL(CurriculumDbAdapter.getCreateTableStatement());
        db.execSQL(CurriculumItemDbAdapter.getCreateTableStatement());
    }

    /**
     * Removes every row of the named table but keeps the table itself, then closes the database.
     */
    public synchronized void truncateTable(String tableName) throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(BaseDbAdapter.getDeleteTableStatement(tableName));
        db.close();
    }

    /**
     * Empties the five tables in turn, then closes the database. An SQL failure on one table
     * throws before the later tables are emptied and before close runs.
     */
    public synchronized void truncateTables() throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(UserCPDDbAdapter.getDeleteTableStatement());
        db.execSQL(CPDTypeDbAdapter.getDeleteTableStatement());
        db.execSQL(PDPDbAdapter.getDeleteTableStatement());
        db.execSQL(CurriculumDbAdapter.getDeleteTableStatement());
        db.execSQL(CurriculumItemDbAdapter.getDeleteTableStatement());

        db.close();
    }


    /**
     * return only 1 instance of SQLiteDataBaseHelper
     * @param context
     * @return
     */
    public static SQLiteDataBaseHelper getInstance(Context context) {
        // The first call creates the helper with its context; every later call returns that same
        // object and ignores the context it is given.
        if (instance == null) {
            instance = new SQLiteDataBaseHelper(context);
        }
        return instance;
    }
}
