/*
 * Keeps two local SQLite tables in a database named movietube, version 2. History maps an id to a
 * count, and Download holds one row per id with name, path, image, download id, date and a text
 * download status. Each save first deletes the row with that id and then inserts, so saving acts
 * as a replace. Reads return rows as string maps keyed ID, Name, Path, Image, DownloadID, Date and
 * IsDownload.
 */
package com.jalsanex.movietube;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieTubeDatabase extends SQLiteOpenHelper {
	public MovieTubeDatabase(Context context) {
		// Raising the version number from 2 triggers onUpgrade, which wipes both tables.
		super(context, "movietube", null, 2);
	}

	public void saveDownload(String id, String name, String path, String image,
			String downloadId, String date, String isDownload) {
		// Removing the old row first keeps the primary key on id from rejecting the insert.
		// deleteDownload closes the database, so a new handle is opened on the next line.
		deleteDownload(id);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("path", path);
		cv.put("image", image);
		cv.put("download_id", downloadId);
		cv.put("date", date);
		cv.put("is_download", isDownload);
		db.insert("Download", null, cv);
		db.close();
	}

	/**
	 * Returns every download whose is_download text exactly equals the argument, or an empty list
	 * when none match.
	 */
	public ArrayList<HashMap<String, String>> getDownloadsByStatus(
			String isDownload) {

		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.query("Download", new String[] { "id", "name",
				"path", "image", "download_id", "date", "is_download" },
				"is_download=?", new String[] { isDownload }, null, null, null,
				null);

		HashMap<String, String> itemList = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {
				itemList = new HashMap<String, String>();
				itemList.put("ID", cursor.getString(cursor.getColumnIndex("id")));
				itemList.put("Name",
						cursor.getString(cursor.getColumnIndex("name")));
				itemList.put("Path",
						cursor.getString(cursor.getColumnIndex("path")));
				itemList.put("Image",
						cursor.getString(cursor.getColumnIndex("image")));
				itemList.put("DownloadID",
						cursor.getString(cursor.getColumnIndex("download_id")));
				itemList.put("Date",
						cursor.getString(cursor.getColumnIndex("date")));
				itemList.put("IsDownload",
						cursor.getString(cursor.getColumnIndex("is_download")));
				userList.add(itemList);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return userList;
	}

	/**
	 * Returns the matching row as a map, or an empty map when the id is absent. Because id is the
	 * primary key, at most one row can match.
	 */
	public HashMap<String, String> getDownloadById(String id) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("Download", new String[] { "id", "name",
				"path", "image", "download_id", "date", "is_download" },
				"id=?", new String[] { id }, null, null, null, null);

		HashMap<String, String> itemList = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {
				itemList = new HashMap<String, String>();
				itemList.put("ID", cursor.getString(cursor.getColumnIndex("id")));
				itemList.put("Name",
						cursor.getString(cursor.getColumnIndex("name")));
				itemList.put("Path",
						cursor.getString(cursor.getColumnIndex("path")));
				itemList.put("Image",
						cursor.getString(cursor.getColumnIndex("image")));
				itemList.put("DownloadID",
						cursor.getString(cursor.getColumnIndex("download_id")));
				itemList.put("Date",
						cursor.getString(cursor.getColumnIndex("date")));
				itemList.put("IsDownload",
						cursor.getString(cursor.getColumnIndex("is_download")));

			} while (cursor.moveToNext());
		}
		cursor.close();

		return itemList;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no download has this id; other columns
	 * are left as they are.
	 */
	public int updateDownloadStatus(String id, String isDownload) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_download", isDownload);
		return db.update("Download", values, "id = ?", new String[] { id });
	}

	public void saveHistory(String id, Long count) {
		deleteHistory(id);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("count", count);
		db.insert("History", null, cv);
		db.close();
	}

	public void deleteHistory(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("History", "id = ?", new String[] { id });
		db.close();
	}

	public void deleteDownload(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("Download", "id = ?", new String[] { id });
		db.close();
	}

	/**
	 * Returns the stored count, or 0 when no row exists: moveToFirst then fails, getLong throws,
	 * and the catch returns 0.
	 */
	public Long getHistoryCount(String id) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query("History", new String[] { "count" },
					"id=?", new String[] { id }, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				long count = cursor.getLong(0);
				return count;
			}
			return Long.parseLong("0");
		} catch (Exception e) {
			return Long.parseLong("0");
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key of both tables, which is why the save methods delete before
		// inserting.
		String CREATE_NEW = "CREATE TABLE History(id TEXT ,count LONG,"
				+ "PRIMARY KEY (id))";
		db.execSQL(CREATE_NEW);

		String CREATE_DOWNLOAD = "CREATE TABLE Download(id TEXT ,name TEXT,path TEXT ,image TEXT,download_id TEXT ,date TEXT,is_download TEXT,"
				+ "PRIMARY KEY (id))";
		db.execSQL(CREATE_DOWNLOAD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so stored history and
		// downloads are lost.
		db.execSQL("DROP TABLE IF EXISTS " + "History");
		db.execSQL("DROP TABLE IF EXISTS " + "Download");
		onCreate(db);
	}

}
