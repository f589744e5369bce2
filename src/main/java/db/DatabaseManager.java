/*
 * Hands out one shared writable SQLiteDatabase, taken from the single SQLiteOpenHelper held by a
 * process-wide instance. getInstance wraps AudioRecordDbHelper. init installs a caller's helper
 * instead, but only when no instance exists yet, so it must run before the first getInstance to
 * take effect. The database is fetched on the first counted open and reused afterward.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database Manager (Singleton)
 */
public class DatabaseManager {

    private final String tag = DatabaseManager.class.getSimpleName();

    private static DatabaseManager instance;

    private SQLiteOpenHelper helper;

    private AtomicInteger openCount = new AtomicInteger();

    private SQLiteDatabase database;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(AudioRecordDbHelper.getInstance(context));
        }
        return instance;
    }


    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    private synchronized SQLiteDatabase openDatabase() {
        // The else branch retries when the first fetch threw: the count is already past 1, but
        // database is still null.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        } else if (database == null) {

            database = helper.getWritableDatabase();
        }
        return database;
    }


    /**
     * 获取db操作对象
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        try {
            return openDatabase();
        } catch (Exception e) {
            // Callers get null, not an exception, when the open fails; the cause is logged.
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean canOpen() {
        try {
            openDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
