/*
 * Keeps one shared manager that hands out the writable SQLite database from a SQLiteOpenHelper.
 * That helper is the RecordOpenHelper singleton, unless initializeInstance supplied another helper
 * first. A counter tracks opens: getDatabase and getDatabaseByDownload each raise it, and
 * closeDatabase lowers it. The database is closed only when the counter reaches zero, so each open
 * should be paired with one close.
 */
package com.fentedex.jisbsq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class RecordDBManager {

    private final String TAG = RecordDBManager.class.getSimpleName();

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static RecordDBManager instance;
    private SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private RecordDBManager(SQLiteOpenHelper helper) {
        mDatabaseHelper = helper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new RecordDBManager(helper);
        }
    }

    public static synchronized RecordDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDBManager(RecordOpenHelper.getInstance(context));
        }
        return instance;
    }

    private synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        } else if (mDatabase == null) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Returns false instead of the database when opening throws; a successful call still raises
     * the open count and needs a matching closeDatabase.
     */
    public synchronized boolean getDatabaseByDownload() {
        try {
            openDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Two opens then one close leave the count at 1 and the database open; the second close drops
     * it to 0 and closes it, and a later open reopens it.
     */
    public synchronized void closeDatabase() {
        if (mDatabase != null) {
            if (mOpenCounter.decrementAndGet() == 0) {
                // Closing database
                mDatabase.close();
            }
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        try {
            return openDatabase();
        } catch (Exception e) {
            return null;
        }
    }

}
