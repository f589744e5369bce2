/*
 * Reads and writes rows of the audiorecord table through a SQLiteDatabase handed in by the caller,
 * copying each row to or from a RecordDbBean. The columns used match the table that
 * AudioRecordDbHelper.onCreate builds. Every method is synchronized on the DAO instance, so calls
 * through one DAO run one at a time. Write methods report failure as false or not at all. Query
 * methods print the exception and return what they had built so far: a list that may be empty or
 * partial, or null for single-row lookups.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.jisbsq.bean.RecordDbBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 表audiorecord的操作类
 */
public class AudioRecordDao {

    private final String tag = AudioRecordDao.class.getSimpleName();

    /**
     * Set once by the constructor and used by every method. The DAO neither opens nor closes it,
     * so its lifetime belongs to whoever created it.
     */
    private SQLiteDatabase database;

    public AudioRecordDao(SQLiteDatabase database, Context context) {
        this.database = database;
    }

    /**
     * Removes every row in one statement and returns false instead of throwing when execSQL fails.
     */
    public synchronized boolean deleteAll() {
        try {
            database.execSQL("delete from audiorecord");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The id is bound as a string. The INTEGER affinity of the id column makes SQLite compare a
     * numeric string such as "42" as the number 42. The result is true even when no row matched,
     * because execSQL reports no row count.
     */
    public synchronized boolean deleteById(String id) {
        try {
            database.execSQL("delete from audiorecord WHERE id=?", new String[] {id});
           return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Binds the bean's nine fields in the same order as the column list. id and istop are not
     * written, so SQLite gives id the next rowid and istop takes its default of 0. Any failure
     * returns false instead of throwing.
     */
    public synchronized boolean insertOrReplace(RecordDbBean audioRecordEntity) {
        try {
            database.execSQL(
                    "replace into audiorecord (recordtype,audioname,audiotext,audiospeaker,audiosize,audiomd5,audiopath,audiooldpath,timestamp) values(?,?,?,?,?,?,?,?,?)",
                    new Object[] {audioRecordEntity.getRecordtype(), audioRecordEntity.getAudioname(), audioRecordEntity.getAudiotext(), audioRecordEntity.getAudiospeaker(),
                            audioRecordEntity.getAudiosize(),audioRecordEntity.getAudiomd5(),audioRecordEntity.getAudiopath(),audioRecordEntity.getAudiooldpath(),audioRecordEntity.getTimestamp()});
               return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Returns the rows whose istop equals top, newest timestamp first. SQLite column names are
     * case-insensitive, so isTop in the query matches the istop column. The list is raw-typed but
     * holds only RecordDbBean, and it is never null: an empty result or a failed query yields an
     * empty list.
     */
    public synchronized List queryTop(int top){
        List<RecordDbBean> list=new ArrayList<RecordDbBean>();
        Cursor cursor = null;
        try {
            // top is bound as text, for example 1 becomes "1", and the int column's affinity
            // compares it as the number 1.
            cursor = database.rawQuery("select * from audiorecord where isTop=? order by timestamp desc", new String[] { String.valueOf(top)});
            // A fresh cursor sits before the first row, so moveToNext reaches row one without a
            // moveToFirst, and an empty result skips the loop entirely.
            while(cursor.moveToNext()){
                RecordDbBean audioRecordEntity=new RecordDbBean();
                // Columns are located by name, so their order in the table does not matter to this
                // mapping.
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int recordType=cursor.getInt(cursor.getColumnIndex("recordtype"));
                String audioname=cursor.getString(cursor.getColumnIndex("audioname"));
                String audiotext=cursor.getString(cursor.getColumnIndex("audiotext"));
                String audiospeaker=cursor.getString(cursor.getColumnIndex("audiospeaker"));
                String audiosize=cursor.getString(cursor.getColumnIndex("audiosize"));
                String audiomd5=cursor.getString(cursor.getColumnIndex("audiomd5"));
                String audiopath=cursor.getString(cursor.getColumnIndex("audiopath"));
                String audiooldpath=cursor.getString(cursor.getColumnIndex("audiooldpath"));
                Long timestamp=cursor.getLong(cursor.getColumnIndex("timestamp"));
                int isTop=cursor.getInt(cursor.getColumnIndex("istop"));
                audioRecordEntity.setId(id);
                audioRecordEntity.setRecordtype(recordType);
                audioRecordEntity.setAudioname(audioname);
                audioRecordEntity.setAudiotext(audiotext);
                audioRecordEntity.setAudiospeaker(audiospeaker);
                audioRecordEntity.setAudiosize(audiosize);
                audioRecordEntity.setAudiomd5(audiomd5);
                audioRecordEntity.setAudiopath(audiopath);
                audioRecordEntity.setAudiooldpath(audiooldpath);
                audioRecordEntity.setTimestamp(timestamp);
                audioRecordEntity.setIsTop(isTop);
                list.add(audioRecordEntity);
            }

        }catch(Exception e){
            // The exception is not rethrown; the caller receives whatever rows were added before
            // it.
            e.printStackTrace();
        } finally {
            // cursor is still null when rawQuery itself throws, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the row with this id as a bean, or null. When no row matches, moveToFirst returns
     * false and the first column read throws. The catch prints the exception and the result, still
     * null, is returned. That null is how a missing id reaches the caller.
     */
    public synchronized RecordDbBean queryById(String id){
        RecordDbBean audioRecordEntity=null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from audiorecord where id=? ", new String[] { id });
            cursor.moveToFirst();

                int id_=cursor.getInt(cursor.getColumnIndex("id"));
            int recordType=cursor.getInt(cursor.getColumnIndex("recordtype"));
                String audioname=cursor.getString(cursor.getColumnIndex("audioname"));
                String audiotext=cursor.getString(cursor.getColumnIndex("audiotext"));
                String audiospeaker=cursor.getString(cursor.getColumnIndex("audiospeaker"));
                String audiosize=cursor.getString(cursor.getColumnIndex("audiosize"));
                String audiomd5=cursor.getString(cursor.getColumnIndex("audiomd5"));
                String audiopath=cursor.getString(cursor.getColumnIndex("audiopath"));
                String audiooldpath=cursor.getString(cursor.getColumnIndex("audiooldpath"));
                Long timestamp=cursor.getLong(cursor.getColumnIndex("timestamp"));
                int isTop=cursor.getInt(cursor.getColumnIndex("istop"));
                // The bean is created only after every column has been read, so a failure partway
                // through leaves the result null rather than half filled.
                audioRecordEntity=new RecordDbBean();
                audioRecordEntity.setId(id_);
                audioRecordEntity.setRecordtype(recordType);
                audioRecordEntity.setAudioname(audioname);
                audioRecordEntity.setAudiotext(audiotext);
                audioRecordEntity.setAudiospeaker(audiospeaker);
                audioRecordEntity.setAudiosize(audiosize);
                audioRecordEntity.setAudiomd5(audiomd5);
                audioRecordEntity.setAudiopath(audiopath);
                audioRecordEntity.setAudiooldpath(audiooldpath);
                audioRecordEntity.setTimestamp(timestamp);
                audioRecordEntity.setIsTop(isTop);

        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioRecordEntity;
    }

    /**
     * Same lookup as queryById, keyed on audiomd5. That column has no unique constraint, so if
     * several rows share a hash, the first row the cursor yields is returned, in no declared
     * order. No match gives null.
     */
    public synchronized RecordDbBean queryByMd5(String md5){
        RecordDbBean audioRecordEntity=null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from audiorecord where audiomd5=? ", new String[] { md5 });
            cursor.moveToFirst();

            int id_=cursor.getInt(cursor.getColumnIndex("id"));
            int recordType=cursor.getInt(cursor.getColumnIndex("recordtype"));
            String audioname=cursor.getString(cursor.getColumnIndex("audioname"));
            String audiotext=cursor.getString(cursor.getColumnIndex("audiotext"));
            String audiospeaker=cursor.getString(cursor.getColumnIndex("audiospeaker"));
            String audiosize=cursor.getString(cursor.getColumnIndex("audiosize"));
            String audiomd5=cursor.getString(cursor.getColumnIndex("audiomd5"));
            String audiopath=cursor.getString(cursor.getColumnIndex("audiopath"));
            String audiooldpath=cursor.getString(cursor.getColumnIndex("audiooldpath"));
            Long timestamp=cursor.getLong(cursor.getColumnIndex("timestamp"));
            int isTop=cursor.getInt(cursor.getColumnIndex("istop"));
            audioRecordEntity=new RecordDbBean();
            audioRecordEntity.setId(id_);
            audioRecordEntity.setRecordtype(recordType);
            audioRecordEntity.setAudioname(audioname);
            audioRecordEntity.setAudiotext(audiotext);
            audioRecordEntity.setAudiospeaker(audiospeaker);
            audioRecordEntity.setAudiosize(audiosize);
            audioRecordEntity.setAudiomd5(audiomd5);
            audioRecordEntity.setAudiopath(audiopath);
            audioRecordEntity.setAudiooldpath(audiooldpath);
            audioRecordEntity.setTimestamp(timestamp);
            audioRecordEntity.setIsTop(isTop);

        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioRecordEntity;
    }

    /**
     * Searches only rows with recordtype 1 and matches text and speaker exactly, using SQLite's
     * default case-sensitive comparison. The result is never null; a failure mid-read returns the
     * rows collected up to then.
     */
    public synchronized List queryBySpeech(String audiotext,String audiospeaker){
        List<RecordDbBean> list=new ArrayList<RecordDbBean>();
        Cursor cursor = null;
        try {
            // A null in the selection arguments makes binding throw, and the catch turns that into
            // an empty list.
            cursor = database.rawQuery("select * from audiorecord where recordtype=1 and audiotext=? and audiospeaker=? " ,  new String[] { audiotext,audiospeaker });
            while(cursor.moveToNext()){
                RecordDbBean audioRecordEntity=new RecordDbBean();
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int recordType=cursor.getInt(cursor.getColumnIndex("recordtype"));
                String audioname=cursor.getString(cursor.getColumnIndex("audioname"));
                // The trailing underscores keep these row values apart from the method parameters
                // of the same name.
                String audiotext_=cursor.getString(cursor.getColumnIndex("audiotext"));
                String audiospeaker_=cursor.getString(cursor.getColumnIndex("audiospeaker"));
                String audiosize=cursor.getString(cursor.getColumnIndex("audiosize"));
                String audiomd5=cursor.getString(cursor.getColumnIndex("audiomd5"));
                String audiopath=cursor.getString(cursor.getColumnIndex("audiopath"));
                String audiooldpath=cursor.getString(cursor.getColumnIndex("audiooldpath"));
                Long timestamp=cursor.getLong(cursor.getColumnIndex("timestamp"));
                int isTop=cursor.getInt(cursor.getColumnIndex("istop"));
                audioRecordEntity.setId(id);
                audioRecordEntity.setRecordtype(recordType);
                audioRecordEntity.setAudioname(audioname);
                audioRecordEntity.setAudiotext(audiotext_);
                audioRecordEntity.setAudiospeaker(audiospeaker_);
                audioRecordEntity.setAudiosize(audiosize);
                audioRecordEntity.setAudiomd5(audiomd5);
                audioRecordEntity.setAudiopath(audiopath);
                audioRecordEntity.setAudiooldpath(audiooldpath);
                audioRecordEntity.setTimestamp(timestamp);
                audioRecordEntity.setIsTop(isTop);
                list.add(audioRecordEntity);
            }

        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists every row of one recordtype in no declared order. For example, type 1 returns the same
     * rows that queryBySpeech then narrows by text and speaker.
     */
    public synchronized List queryByType(int type){
        List<RecordDbBean> list=new ArrayList<RecordDbBean>();
        Cursor cursor = null;
        try {
            // type is bound as text and compared numerically through the int column's affinity.
            cursor = database.rawQuery("select * from audiorecord where recordtype=? " ,  new String[] { String.valueOf(type)});
            while(cursor.moveToNext()){
                RecordDbBean audioRecordEntity=new RecordDbBean();
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int recordType=cursor.getInt(cursor.getColumnIndex("recordtype"));
                String audioname=cursor.getString(cursor.getColumnIndex("audioname"));
                String audiotext_=cursor.getString(cursor.getColumnIndex("audiotext"));
                String audiospeaker_=cursor.getString(cursor.getColumnIndex("audiospeaker"));
                String audiosize=cursor.getString(cursor.getColumnIndex("audiosize"));
                String audiomd5=cursor.getString(cursor.getColumnIndex("audiomd5"));
                String audiopath=cursor.getString(cursor.getColumnIndex("audiopath"));
                String audiooldpath=cursor.getString(cursor.getColumnIndex("audiooldpath"));
                Long timestamp=cursor.getLong(cursor.getColumnIndex("timestamp"));
                int isTop=cursor.getInt(cursor.getColumnIndex("istop"));
                audioRecordEntity.setId(id);
                audioRecordEntity.setRecordtype(recordType);
                audioRecordEntity.setAudioname(audioname);
                audioRecordEntity.setAudiotext(audiotext_);
                audioRecordEntity.setAudiospeaker(audiospeaker_);
                audioRecordEntity.setAudiosize(audiosize);
                audioRecordEntity.setAudiomd5(audiomd5);
                audioRecordEntity.setAudiopath(audiopath);
                audioRecordEntity.setAudiooldpath(audiooldpath);
                audioRecordEntity.setTimestamp(timestamp);
                audioRecordEntity.setIsTop(isTop);
                list.add(audioRecordEntity);
            }

        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Overwrites the row with the given id from the bean's eight content fields. The bean's own
     * id, its recordtype and its istop are not written. Any failure, and an id that matches no
     * row, pass without a result or a trace.
     */
    public synchronized void updateById(int id,RecordDbBean audioRecordEntity){
        try{
            database.execSQL(
                    "update audiorecord set audioname=?,audiotext=?,audiospeaker=?,audiosize=?,audiomd5=?,audiopath=?,audiooldpath =?,timestamp=? where id=?",
                    new Object[] { audioRecordEntity.getAudioname(), audioRecordEntity.getAudiotext(), audioRecordEntity.getAudiospeaker(),audioRecordEntity.getAudiosize(),
                            audioRecordEntity.getAudiomd5(),audioRecordEntity.getAudiopath(),audioRecordEntity.getAudiooldpath(),audioRecordEntity.getTimestamp(),id
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Changes only the istop flag of one row. For example, top 1 makes the row appear in
     * queryTop(1), and 0 moves it back to queryTop(0). Errors are swallowed.
     */
    public synchronized void updateTop(int id,int top){
        try{
            database.execSQL(
                    "update audiorecord set isTop=? where id=?",
                    new Object[] { top,id
                    });
        } catch (Exception e) {

        }
    }


}
