/*
 * Supplies the SQLiteOpenHelper for record.db, a file placed in the directory named by
 * VoiceConfig.dbDir. getInstance builds one shared helper on the first call, creating the
 * directory first. Later calls return that helper whatever Context they pass. onCreate builds the
 * audiorecord table that AudioRecordDao uses, at a fixed schema version of 1.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import storage.VoiceConfig;

public class AudioRecordDbHelper extends SQLiteOpenHelper {
    private static AudioRecordDbHelper instance;

    /**
     * Starts as a bare file name. getInstance prefixes it with dbDir by direct concatenation, so
     * dbDir must end with a path separator.
     */
    private static String DB_NAME = "record.db";

    public AudioRecordDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);//第一个参数为上下文，第二个参数为数据库名，第三个参数cursor允许我们在查询数据的时候返回一个自定义的Cursor
        //第四个参数表示现在的数据库版本
    }

    public static AudioRecordDbHelper getInstance(Context context) {
        if (instance == null) {
            String dbDir=VoiceConfig.dbDir;
            DB_NAME=dbDir+DB_NAME;
            File file=new File(dbDir);
            if(!file.exists()){
                file.mkdirs();
            }
            instance=new AudioRecordDbHelper(context, DB_NAME, null, 1);
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //调用SQLiteDatabase的execSQL方法建表，下面时建表语句
        StringBuilder sb=new StringBuilder();
        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit id get the next
        // number automatically.
        sb.append("CREATE TABLE IF NOT EXISTS audiorecord (id INTEGER PRIMARY KEY, ");
        sb.append("recordtype int default 0 ,");
        sb.append("audioname varchar(100), ");
        sb.append("audiotext varchar(100), ");
        sb.append("audiospeaker varchar(100), ");
        sb.append("audiosize varchar(100),");
        sb.append("audiomd5 varchar(100),");
        sb.append("audiopath varchar(100),");
        sb.append("audiooldpath varchar(100), ");
        sb.append("timestamp long default 0,");
        sb.append("istop int default 0)");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
