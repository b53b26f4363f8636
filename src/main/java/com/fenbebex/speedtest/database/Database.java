/*
 * Stores speed test rows in one SQLite table and converts them to and from SpeedTest objects. A
 * single instance, built from the application context, is shared through getInstance. Each public
 * method that reads or writes rows is synchronized on that instance, opens the database itself and
 * closes it in a finally block, so no connection is held between calls. Records read from a cursor
 * are marked not new, which makes a later addRecord update the row instead of inserting it.
 */
package com.fenbebex.speedtest.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

     /**
      * Created lazily under the class lock in getInstance.
      */
     private static Database instance;
    public static String NAME = "speedtest";
    public static int VERSION = 1;

    public static String SPEEDTEST_RECORDS_TABLE = "records";
    public static String SPEEDTEST_RECORDS_TABLE_ID = "_id";
    public static String SPEEDTEST_RECORDS_TABLE_PING = "ping";
    public static String SPEEDTEST_RECORDS_TABLE_DOWNLOAD = "download";
    public static String SPEEDTEST_RECORDS_TABLE_DATE= "date_time";
    public static String SPEEDTEST_RECORDS_TABLE_UPLOAD = "upload";
    public static String SPEEDTEST_RECORDS_TABLE_NETWORK = "network";
    public static String SPEEDTEST_RECORDS_TABLE_KEEP = "keep";


    /**
     * Run by onCreate when the database file is first created.
     */
    String CREATE_SPEEDTEST_RECORDS_TABLE = "CREATE TABLE " + SPEEDTEST_RECORDS_TABLE
            + "("
            + SPEEDTEST_RECORDS_TABLE_ID + " INTEGER PRIMARY KEY, "
            + SPEEDTEST_RECORDS_TABLE_PING + " INTEGER, "
            + SPEEDTEST_RECORDS_TABLE_DOWNLOAD + " INTEGER, "
            + SPEEDTEST_RECORDS_TABLE_DATE + " INTEGER, "
            + SPEEDTEST_RECORDS_TABLE_UPLOAD + " INTEGER, "
            + SPEEDTEST_RECORDS_TABLE_NETWORK + " TEXT, "
            + SPEEDTEST_RECORDS_TABLE_KEEP + " INTEGER DEFAULT 0 "
            + ")";

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the singleton does not hold on to whatever
            // context first asked for it.
            instance = new Database(context.getApplicationContext());
        }
        return instance;
    }

    private Database(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        try
        {
            // SQLiteOpenHelper calls this only when the database does not exist yet; a failure is
            // printed and the table is left missing.
            db.execSQL(CREATE_SPEEDTEST_RECORDS_TABLE);
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds a SpeedTest from the cursor's current row, so the caller must already have moved the
     * cursor onto a row; ping, download and upload are read as strings, and network and keep as
     * ints.
     */
    private SpeedTest getSpeedTestForm(Cursor cursor)
    {
        SpeedTest form = new SpeedTest();
        // Not new, so save or addRecord updates this row by id.
        form.isNew = false;
        int columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_ID);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_ID, cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_DATE);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_DATE, cursor.getLong(columnIndex));
        columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_PING);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_PING, cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_DOWNLOAD);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_DOWNLOAD, cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_UPLOAD);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_UPLOAD, cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_NETWORK);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_NETWORK, cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex(SPEEDTEST_RECORDS_TABLE_KEEP);
        form.getContent().put(SPEEDTEST_RECORDS_TABLE_KEEP, cursor.getInt(columnIndex));
       return form;
    }

    public synchronized ArrayList<SpeedTest> getAllRecords()
    {
        ArrayList<SpeedTest> array_list = new ArrayList<SpeedTest>();

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res =  db.rawQuery( "select * from " + SPEEDTEST_RECORDS_TABLE, null );
            // On an empty table the cursor is already past the end, so the loop is skipped and an
            // empty list is returned.
            res.moveToFirst();
            while(res.isAfterLast() == false)
            {
              SpeedTest form = getSpeedTestForm(res);
              array_list.add(form);

                res.moveToNext();
            }
            res.close();
        }
        finally {
            db.close();
        }
        return array_list;
    }

    public synchronized boolean addRecord(SpeedTest form)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (form.isNew) {
                // The returned row id is stored back and isNew is cleared, so a second save of the
                // same object updates the row. Example: the first save inserts row 7 and records
                // _id 7; the next save runs an update where _id=7.
                long id = db.insert(SPEEDTEST_RECORDS_TABLE, null, form.getContent());
                form.getContent().put(SPEEDTEST_RECORDS_TABLE_ID, id);
                form.isNew = false;
            } else {
                db.update(SPEEDTEST_RECORDS_TABLE, form.getContent(), SPEEDTEST_RECORDS_TABLE_ID + "=" + form.getId(), null);
            }
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.close();
        }
        return false;
    }

    public synchronized boolean updateRecord(SpeedTest form)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // Unlike addRecord, this always updates by id with the id passed as a bound argument,
            // and any exception reaches the caller after the close.
            db.update(SPEEDTEST_RECORDS_TABLE, form.getContent(), SPEEDTEST_RECORDS_TABLE_ID + " = ?", new String[]{Integer.toString(form.getId())});
        }
        finally {
            db.close();
        }
        return true;
    }

    public synchronized int count()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The long count is narrowed to int.
            return (int) DatabaseUtils.queryNumEntries(db, SPEEDTEST_RECORDS_TABLE);
        }
        finally {
            db.close();
        }
    }

    public synchronized SpeedTest getRecord(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res =  db.rawQuery( "select * from "+SPEEDTEST_RECORDS_TABLE + " where " + SPEEDTEST_RECORDS_TABLE_ID + "=" + id, null );
            // An id with no matching row gives null, not an exception.
            if (res.moveToFirst() == false) {
                res.close();
                return null;
            }

            SpeedTest form = getSpeedTestForm(res);
            res.close();
            return form;
        }
        finally {
            db.close();
        }
    }

    public synchronized void removeRecord(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res =  db.rawQuery( "select * from "+SPEEDTEST_RECORDS_TABLE + " where " + SPEEDTEST_RECORDS_TABLE_ID + "=" + id, null );
            // An id with no row returns without running the delete.
            if (res.moveToFirst() == false) {
                res.close();
                return;
            }
            SpeedTest form = getSpeedTestForm(res);
            res.close();
            db.execSQL("Delete from " + SPEEDTEST_RECORDS_TABLE + " where " + SPEEDTEST_RECORDS_TABLE_ID + "=" + id);
        }
        finally {
            db.close();
        }
    }

    public synchronized void removeAllRecords(boolean includeKept)
    {
        // Read first, because getAllRecords closes the database before this method opens it again
        // for writing; the nested synchronized call works because Java monitors are reentrant on
        // the same thread.
        ArrayList<SpeedTest> all = getAllRecords();

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for(SpeedTest sp: all) {
                // Example: with includeKept false a kept record survives and an unkept one is
                // deleted, while with true both are deleted. A failed delete is ignored, so the
                // loop goes on with the rest.
                if (includeKept || !sp.isKept()) {
                    try {
                        db.execSQL("Delete from " + SPEEDTEST_RECORDS_TABLE + " where " + SPEEDTEST_RECORDS_TABLE_ID + "=" + sp.getId());
                    } catch (Exception e) {
                    }
                }
            }
        }
        finally {
            db.close();
        }
    }

}
