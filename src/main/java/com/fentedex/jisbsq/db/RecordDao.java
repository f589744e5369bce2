/*
 * Reads and writes rows of the audiorecord table on a SQLiteDatabase handed in by the caller,
 * mapping each row to and from a RecordDbBean. Each query and write method is synchronized, so
 * calls through one instance run one at a time. Writes go through execSQL with bound arguments.
 * The list queries build a fresh list per call, and the single-row lookups return null when no row
 * matches. Exceptions are caught inside each method, so failures surface only as false, an empty
 * or partial list, or null.
 */
package com.fentedex.jisbsq.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.jisbsq.bean.RecordDbBean;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

	private final String TAG=RecordDao.class.getSimpleName();
	/**
	 * Opening and closing this database is left to the caller; nothing in this class closes it.
	 */
	private SQLiteDatabase mDatabase;

	public RecordDao(SQLiteDatabase mDatabase, Context context) {
		this.mDatabase = mDatabase;
	}

	/**
	 * The schema has no unique column besides id, and id is left out, so SQLite assigns a new
	 * rowid and the replace always inserts a fresh row; istop is not set and takes its default 0.
	 * Returns false if execSQL throws.
	 */
	public synchronized boolean insert(RecordDbBean info) {
		try {
			mDatabase.execSQL(
					"replace into audiorecord (recordtype,audioname,audiotext,audiospeaker,audiosize," +
							"audiomd5,audiopath,audiooldpath,timestamp) values(?,?,?,?,?,?,?,?,?)",
					new Object[]{info.getRecordtype(), info.getAudioname(), info.getAudiotext(),
							info.getAudiospeaker(), info.getAudiosize(), info.getAudiomd5(),
							info.getAudiopath(), info.getAudiooldpath(),
							info.getTimestamp()});
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Overwrites every column except id, recordtype and istop on the row with this id; if no row
	 * has that id, nothing changes. Any exception is caught and dropped, so the caller gets no
	 * result either way.
	 */
	public synchronized void updateRecordData(int id, RecordDbBean info) {
		try{
			mDatabase.execSQL("update audiorecord set audioname=?,audiotext=?,audiospeaker=?,"
							+"audiosize=?,audiomd5=?,audiopath=?,audiooldpath =?,timestamp=? where id=?",
					new Object[]{ info.getAudioname(), info.getAudiotext(),
							info.getAudiospeaker(), info.getAudiosize(), info.getAudiomd5(),
							info.getAudiopath(), info.getAudiooldpath(),
							info.getTimestamp(), id});
		}catch(Exception e){}
	}

	/**
	 * SQLite column names are case-insensitive, so isTop here matches the istop column the table
	 * declares, the same column queryAllRecordByIsTop filters on.
	 */
	public synchronized void updateRecordIsTop(int id,int isTop) {
		try{
			mDatabase.execSQL("update audiorecord set isTop=? where id=?",
					new Object[]{ isTop, id});
		}catch(Exception e){}
	}

	/**
	 * The id arrives as text but is compared with an INTEGER PRIMARY KEY column, so SQLite
	 * converts a numeric string such as "7" to 7 before matching. True only means execSQL did not
	 * throw; it is still true when no row matched.
	 */
	public synchronized boolean  deleteRecordById(String id) {
		try{
			mDatabase.execSQL("delete from audiorecord WHERE id=?",
					new String[] { id });
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Removes all rows but keeps the table, so later inserts still work.
	 */
	public synchronized boolean  deleteRecord() {
		try{
			mDatabase.execSQL("delete from audiorecord");
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * With no ORDER BY, rows come back in whatever order SQLite scans them. An empty table gives
	 * an empty list; if reading throws midway, the rows mapped so far are returned.
	 */
	public synchronized List<RecordDbBean> queryAllRecord() {
		List<RecordDbBean> ret=new ArrayList<RecordDbBean>();
		try{
			Cursor c = mDatabase.rawQuery("select * from audiorecord",
					null);
			while (c.moveToNext()) {
				RecordDbBean info=new RecordDbBean();
				// Columns are looked up by name on each row, so the mapping does not depend on the
				// column order in the table.
				int id=c.getInt(c.getColumnIndex("id"));
				int recordtype=c.getInt(c.getColumnIndex("recordtype"));
				String audioname=c.getString(c.getColumnIndex("audioname"));
				String audiotext=c.getString(c.getColumnIndex("audiotext"));
				String audiospeaker=c.getString(c.getColumnIndex("audiospeaker"));
				String audiosize=c.getString(c.getColumnIndex("audiosize"));
				String audiomd5=c.getString(c.getColumnIndex("audiomd5"));
				String audiopath=c.getString(c.getColumnIndex("audiopath"));
				String audiooldpath=c.getString(c.getColumnIndex("audiooldpath"));
				// The timestamp column is declared long, which gives it numeric affinity, so
				// getLong reads it back as a number; audiosize is stored and read as text.
				Long timestamp=c.getLong(c.getColumnIndex("timestamp"));
				int isTop=c.getInt(c.getColumnIndex("istop"));

				info.setId(id);
				info.setRecordtype(recordtype);
				info.setAudioname(audioname);
				info.setAudiotext(audiotext);
				info.setAudiospeaker(audiospeaker);
				info.setAudiosize(audiosize);
				info.setAudiomd5(audiomd5);
				info.setAudiopath(audiopath);
				info.setTimestamp(timestamp);
				info.setAudiooldpath(audiooldpath);
				info.setIsTop(isTop);

				ret.add(info);
			}
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The type argument is matched against istop, not recordtype: passing 1 returns the rows whose
	 * istop is 1, newest timestamp first, and passing 0 returns rows still at the default 0.
	 */
	public synchronized List<RecordDbBean> queryAllRecordByIsTop(int type) {
		List<RecordDbBean> ret=new ArrayList<RecordDbBean>();
		try{
			Cursor c = mDatabase.rawQuery("select * from audiorecord where isTop=? order by timestamp desc",
					new String[]{String.valueOf(type)});
			while (c.moveToNext()) {
				RecordDbBean info=new RecordDbBean();
				int id=c.getInt(c.getColumnIndex("id"));
				int recordtype=c.getInt(c.getColumnIndex("recordtype"));
				String audioname=c.getString(c.getColumnIndex("audioname"));
				String audiotext=c.getString(c.getColumnIndex("audiotext"));
				String audiospeaker=c.getString(c.getColumnIndex("audiospeaker"));
				String audiosize=c.getString(c.getColumnIndex("audiosize"));
				String audiomd5=c.getString(c.getColumnIndex("audiomd5"));
				String audiopath=c.getString(c.getColumnIndex("audiopath"));
				String audiooldpath=c.getString(c.getColumnIndex("audiooldpath"));
				Long timestamp=c.getLong(c.getColumnIndex("timestamp"));
				int isTop=c.getInt(c.getColumnIndex("istop"));

				info.setId(id);
				info.setRecordtype(recordtype);
				info.setAudioname(audioname);
				info.setAudiotext(audiotext);
				info.setAudiospeaker(audiospeaker);
				info.setAudiosize(audiosize);
				info.setAudiomd5(audiomd5);
				info.setAudiopath(audiopath);
				info.setAudiooldpath(audiooldpath);
				info.setTimestamp(timestamp);
				info.setIsTop(isTop);

				ret.add(info);
			}
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Matches recordtype exactly and applies no ORDER BY, so row order is up to SQLite.
	 */
	public synchronized List<RecordDbBean> queryRecordByType(int type) {
		List<RecordDbBean> ret=new ArrayList<RecordDbBean>();
		try{
			Cursor c = mDatabase.rawQuery("select * from audiorecord where recordtype=? ",
					new String[]{String.valueOf(type)});
			while (c.moveToNext()) {
				RecordDbBean info=new RecordDbBean();
				int id=c.getInt(c.getColumnIndex("id"));
				int recordtype=c.getInt(c.getColumnIndex("recordtype"));
				String audioname=c.getString(c.getColumnIndex("audioname"));
				String audiotext=c.getString(c.getColumnIndex("audiotext"));
				String audiospeaker=c.getString(c.getColumnIndex("audiospeaker"));
				String audiosize=c.getString(c.getColumnIndex("audiosize"));
				String audiomd5=c.getString(c.getColumnIndex("audiomd5"));
				String audiopath=c.getString(c.getColumnIndex("audiopath"));
				String audiooldpath=c.getString(c.getColumnIndex("audiooldpath"));
				Long timestamp=c.getLong(c.getColumnIndex("timestamp"));
				int isTop=c.getInt(c.getColumnIndex("istop"));

				info.setId(id);
				info.setRecordtype(recordtype);
				info.setAudioname(audioname);
				info.setAudiotext(audiotext);
				info.setAudiospeaker(audiospeaker);
				info.setAudiosize(audiosize);
				info.setAudiomd5(audiomd5);
				info.setAudiopath(audiopath);
				info.setAudiooldpath(audiooldpath);
				info.setTimestamp(timestamp);
				info.setIsTop(isTop);

				ret.add(info);
			}
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Only rows with recordtype 1 qualify, and both text and speaker must match exactly and
	 * case-sensitively. A null argument cannot be bound by rawQuery and throws; the exception is
	 * caught, so the result is an empty list.
	 */
	public synchronized List<RecordDbBean> queryRecordByTextSpeaker(String audioText,String audioSpeaker) {
		List<RecordDbBean> ret=new ArrayList<RecordDbBean>();
		try{
			Cursor c = mDatabase.rawQuery("select * from audiorecord where recordtype=1 and " +
							"audiotext=? and audiospeaker=? ",
					new String[]{audioText,audioSpeaker});
			while (c.moveToNext()) {
				RecordDbBean info=new RecordDbBean();
				int id=c.getInt(c.getColumnIndex("id"));
				int recordtype=c.getInt(c.getColumnIndex("recordtype"));
				String audioname=c.getString(c.getColumnIndex("audioname"));
				String audiotext=c.getString(c.getColumnIndex("audiotext"));
				String audiospeaker=c.getString(c.getColumnIndex("audiospeaker"));
				String audiosize=c.getString(c.getColumnIndex("audiosize"));
				String audiomd5=c.getString(c.getColumnIndex("audiomd5"));
				String audiopath=c.getString(c.getColumnIndex("audiopath"));
				String audiooldpath=c.getString(c.getColumnIndex("audiooldpath"));
				Long timestamp=c.getLong(c.getColumnIndex("timestamp"));
				int isTop=c.getInt(c.getColumnIndex("istop"));

				info.setId(id);
				info.setRecordtype(recordtype);
				info.setAudioname(audioname);
				info.setAudiotext(audiotext);
				info.setAudiospeaker(audiospeaker);
				info.setAudiosize(audiosize);
				info.setAudiomd5(audiomd5);
				info.setAudiopath(audiopath);
				info.setAudiooldpath(audiooldpath);
				info.setTimestamp(timestamp);
				info.setIsTop(isTop);

				ret.add(info);
			}
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads only the first matching row. When no row matches, moveToFirst fails and the first
	 * getInt throws; that exception is caught, so null is returned. The finally block closes the
	 * cursor on both paths.
	 */
	public synchronized RecordDbBean queryRecordById(String key) {
		RecordDbBean info=null;
		Cursor c=null;
		try{
			c= mDatabase.rawQuery(
					"select * from audiorecord where id=? ",
					new String[]{key});
			c.moveToFirst();
			int id=c.getInt(c.getColumnIndex("id"));
			int recordtype=c.getInt(c.getColumnIndex("recordtype"));
			String audioname=c.getString(c.getColumnIndex("audioname"));
			String audiotext=c.getString(c.getColumnIndex("audiotext"));
			String audiospeaker=c.getString(c.getColumnIndex("audiospeaker"));
			String audiosize=c.getString(c.getColumnIndex("audiosize"));
			String audiomd5=c.getString(c.getColumnIndex("audiomd5"));
			String audiopath=c.getString(c.getColumnIndex("audiopath"));
			String audiooldpath=c.getString(c.getColumnIndex("audiooldpath"));
			Long timestamp=c.getLong(c.getColumnIndex("timestamp"));
			int isTop=c.getInt(c.getColumnIndex("istop"));

			info=new RecordDbBean();
			info.setId(id);
			info.setRecordtype(recordtype);
			info.setAudioname(audioname);
			info.setAudiotext(audiotext);
			info.setAudiospeaker(audiospeaker);
			info.setAudiosize(audiosize);
			info.setAudiomd5(audiomd5);
			info.setAudiopath(audiopath);
			info.setAudiooldpath(audiooldpath);
			info.setTimestamp(timestamp);
			info.setIsTop(isTop);

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return info;
	}

	/**
	 * Nothing in the schema makes audiomd5 unique, so when several rows share a hash only the
	 * first one SQLite returns is mapped; no match yields null as in queryRecordById.
	 */
	public synchronized RecordDbBean queryRecordByMd5(String key) {
		RecordDbBean info=null;
		Cursor c=null;
		try{
			c= mDatabase.rawQuery(
					"select * from audiorecord where audiomd5=? ",
					new String[]{key});
			c.moveToFirst();
			int id=c.getInt(c.getColumnIndex("id"));
			int recordtype=c.getInt(c.getColumnIndex("recordtype"));
			String audioname=c.getString(c.getColumnIndex("audioname"));
			String audiotext=c.getString(c.getColumnIndex("audiotext"));
			String audiospeaker=c.getString(c.getColumnIndex("audiospeaker"));
			String audiosize=c.getString(c.getColumnIndex("audiosize"));
			String audiomd5=c.getString(c.getColumnIndex("audiomd5"));
			String audiopath=c.getString(c.getColumnIndex("audiopath"));
			String audiooldpath=c.getString(c.getColumnIndex("audiooldpath"));
			Long timestamp=c.getLong(c.getColumnIndex("timestamp"));
			int isTop=c.getInt(c.getColumnIndex("istop"));

			info=new RecordDbBean();
			info.setId(id);
			info.setRecordtype(recordtype);
			info.setAudioname(audioname);
			info.setAudiotext(audiotext);
			info.setAudiospeaker(audiospeaker);
			info.setAudiosize(audiosize);
			info.setAudiomd5(audiomd5);
			info.setAudiopath(audiopath);
			info.setAudiooldpath(audiooldpath);
			info.setTimestamp(timestamp);
			info.setIsTop(isTop);

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return info;
	}

}
