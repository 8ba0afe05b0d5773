/*
 * Opens the app's icon database and exposes thin insert, query and update calls on it. The
 * shortcut table is not created in onCreate. Instead, insert runs a create-if-absent statement
 * before every write, so until the first insert the table does not exist and queries against it
 * throw. tabIsExist lets callers check first.
 */
package com.telvavo.launcher_cameragame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 桌面图标数据库，表 camera_game_shortcut 在第一次保存图标时建立
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "camera_game.db";
	private static final int DB_VERSION = 1;
	private static final String CREATE_SHORTCUT = "create table if not exists camera_game_shortcut ("
			+ "_id integer primary key autoincrement, pkg text, cls text, icon_draw_name text, "
			+ "type integer, screen_num integer, name text, x integer, y integer)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteDatabase(Context context) {
		context.deleteDatabase(DB_NAME);
	}

	public boolean tabIsExist(String tabName) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { tabName });
		try {
			// count(*) always returns one row; the table exists when that count is positive.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// Always creates camera_game_shortcut, whatever table is passed; because of "if not
		// exists" this does nothing when the table is already there.
		db.execSQL(CREATE_SHORTCUT);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(table, null, values);
	}

	public Cursor query(String sql) {
		// Runs the SQL as given with no bind arguments; the caller owns the returned cursor and
		// must close it.
		return getReadableDatabase().rawQuery(sql, null);
	}

	public int updateTable(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
}
