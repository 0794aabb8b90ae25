/*
 * Creates the single ConsultRecord table in a new per-user SQLite file, with an autoincrement _id,
 * two required integer columns and a required text column.
 */
package com.welvidex.gophar.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvidex.gophar.database.tables.ConsultRecord;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	public static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
		super(context, name, cursorFactory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from ConsultRecord constants, so the schema and the queries in
		// DatabaseManager stay in step.
		String sql = String
				.format("create table %s (%s integer primary key autoincrement,%s integer not null,%s integer not null,%s text not null) ",
						ConsultRecord.TABLE_NAME, ConsultRecord._ID, ConsultRecord.START_TIME, ConsultRecord.TIME_LONG, ConsultRecord.DATA);
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			Log.e(TAG, "创建数据库失败");
			// Rethrowing after logging makes the open fail rather than hand out a database without
			// the table.
			throw ex;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
