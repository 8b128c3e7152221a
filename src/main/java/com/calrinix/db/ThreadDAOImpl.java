/*
 * Stores download state in SQLite. thread_info holds per-thread byte ranges and progress for a
 * URL, and file_down holds film rows. Every file_down read goes through queryFileInfos and
 * fromCursor, and every insert goes through toValues, so those two must name the same columns.
 * Per-film updates go through updateFile keyed on fid. Cursors are closed in finally blocks, and
 * single-film lookups that find nothing return an empty FileInfo instead of null.
 */
package com.calrinix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ThreadInfo;
import com.calrinix.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ThreadDAO over DBHelper's two tables: thread_info (keyed by url and thread_id) and file_down
 * (keyed by fid, the film's id). The helper is shared, so the database is never closed here.
 */
public class ThreadDAOImpl implements ThreadDAO {

	private static final String TABLE_THREAD = "thread_info";
	private static final String TABLE_FILE = "file_down";

	/**
	 * Comes from DBHelper.getInstance, so all instances of this class share one helper.
	 */
	private DBHelper mHelper = null;

	public ThreadDAOImpl(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	// 插入线程信息
	@Override
	public void insertThread(ThreadInfo info) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("thread_id", info.getId());
		values.put("url", info.getUrl());
		values.put("start", info.getStart());
		values.put("end", info.getEnd());
		values.put("finished", info.getFinished());
		// No uniqueness check is made here; isExists reports whether a (url, thread_id) row is
		// already present.
		db.insert(TABLE_THREAD, null, values);
	}

	// 删除线程信息
	@Override
	public void deleteThread(String url) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Removes every thread row of that URL at once.
		db.delete(TABLE_THREAD, "url = ?", new String[] { url });
	}

	// 更新线程信息
	@Override
	public void updateThread(String url, int thread_id, long finished) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		// Changes only finished; when no row matches, nothing is written and no error is raised.
		db.update(TABLE_THREAD, values, "url = ? and thread_id = ?",
				new String[] { url, String.valueOf(thread_id) });
	}

	// 查询文件的线程信息
	@Override
	public List<ThreadInfo> getThreads(String url) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Rows are ordered by thread_id, so the list follows thread numbers; a URL with no rows
		// gives an empty list.
		Cursor cursor = db.query(TABLE_THREAD, null, "url = ?", new String[] { url },
				null, null, "thread_id");
		try {
			while (cursor.moveToNext()) {
				list.add(new ThreadInfo(
						cursor.getInt(cursor.getColumnIndex("thread_id")),
						cursor.getString(cursor.getColumnIndex("url")),
						cursor.getLong(cursor.getColumnIndex("start")),
						cursor.getLong(cursor.getColumnIndex("end")),
						cursor.getLong(cursor.getColumnIndex("finished"))));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// 判断线程信息是否存在
	@Override
	public boolean isExists(String url, int thread_id) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Only _id is fetched because only whether a row exists matters.
		Cursor cursor = db.query(TABLE_THREAD, new String[] { "_id" },
				"url = ? and thread_id = ?", new String[] { url, String.valueOf(thread_id) },
				null, null, null);
		try {
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	// 所有影片记录
	@Override
	public List<FileInfo> getFileInfos() {
		// Ordered by _id, which is insertion order.
		return queryFileInfos(null, null, "_id", null);
	}

	// 指定状态的影片记录
	@Override
	public List<FileInfo> getFileInfos(int status) {
		return queryFileInfos("status = ?", new String[] { String.valueOf(status) }, "_id", null);
	}

	// 正在下载和已下载的影片记录
	@Override
	public List<FileInfo> getFileInfosDown() {
		// Matches rows whose status equals either FILEDOWNSTATUS[1] or FILEDOWNSTATUS[2].
		return queryFileInfos("status = ? or status = ?",
				new String[] { String.valueOf(ConfigUtil.FILEDOWNSTATUS[1]),
						String.valueOf(ConfigUtil.FILEDOWNSTATUS[2]) }, "_id", null);
	}

	/**
	 * Stores every column of file_down from the FileInfo.
	 */
	@Override
	public void insertFileInfo(FileInfo inFileInfo) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.insert(TABLE_FILE, null, toValues(inFileInfo));
	}

	/**
	 * Stores every FileInfo of the list in one transaction.
	 */
	@Override
	public void insertAllFileInfo(List<FileInfo> inFileInfo) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// If an exception leaves the loop before setTransactionSuccessful, endTransaction rolls
		// back every row of the list; one transaction also avoids a commit per row.
		db.beginTransaction();
		try {
			for (FileInfo info : inFileInfo) {
				db.insert(TABLE_FILE, null, toValues(info));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 更新下载状态
	@Override
	public void updateFileInfo(int fid, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Only status changes; every other column of the film's rows is kept.
		updateFile(fid, values);
	}

	/**
	 * Download finished: stores the finish time, the status and the file's size.
	 */
	@Override
	public void updateFileInfoDone(int id, long downtime, int status, long filesize) {
		ContentValues values = new ContentValues();
		values.put("downtime", downtime);
		values.put("status", status);
		values.put("filesize", filesize);
		// The id here is matched against fid, like every per-film update.
		updateFile(id, values);
	}

	/**
	 * Sets status, local and downtime; (id, 0, null, 0) resets a film.
	 */
	@Override
	public void updateFileInfo(int id, int status, String local, long time) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("local", local);
		values.put("downtime", time);
		updateFile(id, values);
	}

	/**
	 * Never null: without a row for this film an empty FileInfo (id 0, status 0) is returned.
	 */
	@Override
	public FileInfo getFileInfosById(int fileID) {
		// When several rows share a fid, "_id desc" with limit 1 picks the newest. For example,
		// rows with _id 3 and 9 for fid 7 return the row with _id 9.
		List<FileInfo> list = queryFileInfos("fid = ?", new String[] { String.valueOf(fileID) },
				"_id desc", "1");
		return list.size() > 0 ? list.get(0) : new FileInfo();
	}

	// 删除影片记录
	@Override
	public void deleteFile(int fileID) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Deletes every row with this fid; thread_info rows are not touched and are removed by URL
		// through deleteThread.
		db.delete(TABLE_FILE, "fid = ?", new String[] { String.valueOf(fileID) });
	}

	/**
	 * All rows, highest first by the given file_down column, compared as numbers (score and the
	 * other number columns are stored as varchar).
	 */
	@Override
	public List<FileInfo> getFileInfoOrder(String order) {
		// order is spliced into the SQL text, so it must be a plain file_down column name. With
		// "score", the values "9.1" and "10" sort as 10 then 9.1, whereas text order would put
		// "9.1" first.
		return queryFileInfos(null, null, "cast(" + order + " as real) desc", null);
	}

	/**
	 * The download finished last; an empty FileInfo (id 0) when none has finished.
	 */
	@Override
	public FileInfo getLastOneInfo() {
		// Ties on downtime are broken by the larger _id, so the later insert wins.
		List<FileInfo> list = queryFileInfos("status = ?",
				new String[] { String.valueOf(ConfigUtil.FILEDOWNSTATUS[2]) },
				"cast(downtime as integer) desc, _id desc", "1");
		return list.size() > 0 ? list.get(0) : new FileInfo();
	}

	/**
	 * Updates every row with that fid; a fid with no rows changes nothing.
	 */
	private void updateFile(int fid, ContentValues values) {
		mHelper.getWritableDatabase().update(TABLE_FILE, values, "fid = ?",
				new String[] { String.valueOf(fid) });
	}

	/**
	 * A null selection means all rows, and a null limit means no limit.
	 */
	private List<FileInfo> queryFileInfos(String selection, String[] selectionArgs,
			String orderBy, String limit) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_FILE, null, selection, selectionArgs, null, null,
				orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Keys are file_down column names; FileInfo's id goes to fid and the image URL to img.
	 */
	private static ContentValues toValues(FileInfo info) {
		ContentValues values = new ContentValues();
		values.put("fid", info.getId());
		values.put("filename", info.getFileName());
		values.put("director", info.getDirector());
		values.put("actor", info.getActor());
		values.put("filesize", info.getFilesize());
		values.put("url", info.getUrl());
		values.put("img", info.getImg_url());
		values.put("intro", info.getIntro());
		values.put("local", info.getLocal());
		values.put("status", info.getStatus());
		values.put("downtime", info.getDowntime());
		values.put("score", info.getScore());
		values.put("start", info.getStart());
		values.put("end", info.getEnd());
		values.put("type", info.getType());
		values.put("playtime", info.getPlaytime());
		return values;
	}

	/**
	 * Column names must exist in file_down; id is read from fid, not from the table's own _id.
	 */
	private static FileInfo fromCursor(Cursor cursor) {
		FileInfo info = new FileInfo();
		info.setId(cursor.getInt(cursor.getColumnIndex("fid")));
		info.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
		info.setDirector(cursor.getString(cursor.getColumnIndex("director")));
		info.setActor(cursor.getString(cursor.getColumnIndex("actor")));
		info.setFilesize(cursor.getLong(cursor.getColumnIndex("filesize")));
		info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		info.setImg_url(cursor.getString(cursor.getColumnIndex("img")));
		info.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
		info.setLocal(cursor.getString(cursor.getColumnIndex("local")));
		info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		info.setDowntime(cursor.getLong(cursor.getColumnIndex("downtime")));
		info.setScore(cursor.getString(cursor.getColumnIndex("score")));
		info.setStart(cursor.getInt(cursor.getColumnIndex("start")));
		info.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
		info.setType(cursor.getString(cursor.getColumnIndex("type")));
		info.setPlaytime(cursor.getString(cursor.getColumnIndex("playtime")));
		return info;
	}
}
