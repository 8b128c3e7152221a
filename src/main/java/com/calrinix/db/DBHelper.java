/*
 * Opens the local SQLite database download.db through one shared SQLiteOpenHelper and defines its
 * two tables. thread_info holds per-thread start, end and finished values keyed by url and
 * thread_id. file_down holds file records with status, local path and range columns. Schema
 * version 1 creates both tables, and any upgrade drops and recreates both.
 */
package com.calrinix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	private static final int VERSION = 1;
	private static DBHelper sDbHelper = null;
	
	private static final String SQL_CREATE = "create table thread_info("
			+ "_id integer primary key autoincrement," + "thread_id integer, url text, "
			+ "start integer, end integer, " + "finished integer)";
	private static final String SQL_DROP = "drop table if exists thread_info";
	
	private static final String SQL_CREATE_LOCAL = "create table file_down("
			+ "_id integer primary key autoincrement NOT NULL," + "fid int(10) NOT NULL, filename varchar(50), "
			+ "director varchar(20), actor varchar(100), filesize varchar(20),"
			+ "url varchar(255), img varchar(255), intro text, local varchar(80),"
			+ " status int(2), downtime varchar(30), score varchar(4),"
			+ "start int(10), end int(10), "
			+ "type varchar(50), playtime varchar(10))";
	private static final String SQL_DROP_LOCAL= "drop table if exists file_down";

	private DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * The first call's context builds the helper; later calls return that instance and ignore
	 * their argument.
	 */
	public static DBHelper getInstance(Context context) {
		if (sDbHelper == null)
			sDbHelper = new DBHelper(context);
		return sDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_LOCAL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade discards all rows in both tables before recreating them, so download
		// progress and file records do not survive a version change.
		db.execSQL(SQL_DROP);
		db.execSQL(SQL_CREATE);
		
		db.execSQL(SQL_DROP_LOCAL);
		db.execSQL(SQL_CREATE_LOCAL);
	}
}
