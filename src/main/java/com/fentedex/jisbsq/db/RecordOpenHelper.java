/*
 * Creates the SQLite file behind the audiorecord table. getInstance builds one shared helper on
 * first use, placing record.db in the directory named by Constant.db_file_path and creating that
 * directory if absent. onCreate then makes the table when the file is first opened.
 */
package com.fentedex.jisbsq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.jisbsq.httprequest.retrofit.Constant;

import java.io.File;

public class RecordOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = RecordOpenHelper.class.getSimpleName();
    private static final int    VERSION = 1;

    private static RecordOpenHelper instance;
    private static String DB_NAME = "record.db";

    public RecordOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    public static RecordOpenHelper getInstance( Context context) {
        if (instance == null) {
            // The path is joined by plain concatenation, so it needs a trailing separator: "dir/"
            // gives "dir/record.db", while "dir" would give "dirrecord.db". This runs only while
            // instance is null, so the prefix is added once.
            DB_NAME = Constant.db_file_path+DB_NAME;
            File dir = new File(Constant.db_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            instance = new RecordOpenHelper(context, DB_NAME, null, VERSION);
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY aliases the rowid, which is why inserts that omit id get a new
        // number; istop and recordtype default to 0 when not supplied.
        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS audiorecord (id INTEGER PRIMARY KEY, "
                + "recordtype int default 0 ," +"audioname varchar(100), "
                + "audiotext varchar(100), "
                + "audiospeaker varchar(100), "
                + "audiosize varchar(100),"
                + "audiomd5 varchar(100),"
                + "audiopath varchar(100),"
                + "audiooldpath varchar(100)," //旧路径
                + " timestamp long default 0,"
                + "istop int default 0" +
                ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

}
