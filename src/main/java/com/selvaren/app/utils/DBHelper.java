/*
 * Creates the SQLite cache file with three tables: event categories, action types and banners.
 * Each table gets its own autoincrement _id, so rows repeating a cid, aid or bid are kept as
 * separate rows.
 */
package com.selvaren.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache: event categories, action types and the banners of every place (see DBManager).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "selvaren.db";
	/**
	 * onUpgrade is empty, so raising this number opens an existing file without creating or
	 * changing any table, because SQLiteOpenHelper runs onCreate only for a new file.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS gamecat"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, name TEXT, icon TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS actiontype"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER, name TEXT, icon TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ad_splash_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " bid TEXT, btype INTEGER, title TEXT, thumb TEXT, b_category INTEGER, b_action TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
