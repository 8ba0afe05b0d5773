/*
 * Content provider backed by a single SQLite table, notes. Every operation goes to that table,
 * whatever URI is given. The database file and table are created on first access through the
 * helper.
 */
package com.telvavo.launcher_cameragame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 便签表 notes（title, note, created, modified）
 */
public class NotePadProvider extends ContentProvider {
	public static Cursor cur;

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "note_pad.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table notes (_id integer primary key autoincrement, "
						+ "title text, note text, created integer, modified integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having clause is used; selection, arguments and sort order go straight to
		// SQLite.
		return mOpenHelper.getReadableDatabase().query("notes", projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Copied so that adding timestamps does not change the caller's values.
		ContentValues row = new ContentValues(values);
		Long now = System.currentTimeMillis();
		// Both timestamps default to the same insert time in milliseconds; values supplied by the
		// caller are kept.
		if (!row.containsKey("created")) {
			row.put("created", now);
		}
		if (!row.containsKey("modified")) {
			row.put("modified", now);
		}
		long id = mOpenHelper.getWritableDatabase().insert("notes", null, row);
		// The new row id is appended to the incoming URI; a failed insert puts -1 there.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete("notes", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update("notes", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
