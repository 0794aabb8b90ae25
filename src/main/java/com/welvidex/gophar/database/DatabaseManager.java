/*
 * Stores and removes consultation records in a per-user database, each row pointing to a data file
 * on external storage. The constructor derives the file name from the user id, addConsultRecord
 * inserts a row, and getConsultRecord returns a cursor filtered by path prefix. Deleting removes
 * the data file first and then the row.
 */
package com.welvidex.gophar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.welvidex.gophar.database.tables.ConsultRecord;

import java.io.File;
import java.util.Date;
import java.util.Set;

public class DatabaseManager {
	private DatabaseHelper helper;

	/**
	 * @param userId 用户ID，根据它来创建数据库
	 */
	public DatabaseManager(Context context, String userId) {
		// For userId "42" the file is Gophar_42.db, so each user gets a separate database.
		helper = new DatabaseHelper(context, "Gophar_" + userId + ".db", null);
	}

	public void close() {
		helper.close();
	}

	public void addConsultRecord(Date startTime, long timeLong, String dir) {
		ContentValues values = new ContentValues();
		// The start time is stored as epoch milliseconds from Date.getTime.
		values.put(ConsultRecord.START_TIME, startTime.getTime());
		values.put(ConsultRecord.TIME_LONG, timeLong);
		values.put(ConsultRecord.DATA, dir);
		SQLiteDatabase database = helper.getWritableDatabase();
		database.insert(ConsultRecord.TABLE_NAME, null, values);
	}

	/**
	 * @param userDir 限制只能查询用户目录下的记录
	 */
	public Cursor getConsultRecord(Context context, String userDir) {
		String[] projection = {ConsultRecord._ID, ConsultRecord.START_TIME, ConsultRecord.TIME_LONG, ConsultRecord.DATA};
		SQLiteDatabase database = helper.getReadableDatabase();
		String parentDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath();
		String dir = parentDir + "/" + userDir;
		// Filters by path prefix: with parent /x/Music and userDir u1 the pattern is /x/Music/u1%.
		// The cursor is returned open and the caller must close it.
		return database.query(ConsultRecord.TABLE_NAME, projection, ConsultRecord.DATA + " like ?", new String[] {dir + "%"}, null, null, null);
	}

	public void deleteConsultRecord(long id) {
		String[] projection = {ConsultRecord._ID, ConsultRecord.DATA};
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query(ConsultRecord.TABLE_NAME, projection, ConsultRecord._ID + "=?", new String[] {String.valueOf(id)}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(ConsultRecord.DATA);
			String path = cursor.getString(columnIndex);
			// The file is deleted only when a path is stored; the row delete below runs whether or
			// not the file existed or was removed.
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				file.delete();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		database.delete(ConsultRecord.TABLE_NAME, ConsultRecord._ID + "=?", new String[] {String.valueOf(id)});
	}

	public void deleteConsultRecord(Set<Long> ids) {
		if (ids == null) {
			// A null set is rejected, and an empty set deletes nothing.
			throw new IllegalArgumentException("ids ==null");
		}

		for (Long id : ids) {
			deleteConsultRecord(id);
		}
	}
}
