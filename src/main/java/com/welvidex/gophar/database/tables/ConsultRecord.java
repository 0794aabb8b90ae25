/*
 * Holds the table and column names shared by DatabaseHelper's schema and DatabaseManager's
 * queries.
 */
package com.welvidex.gophar.database.tables;

public class ConsultRecord {
	public static final String TABLE_NAME = "ConsultRecord";

	public static final String _ID = "_id";
	public static final String START_TIME = "startTime";
	public static final String TIME_LONG = "timeLong";
    /**
     * 消息数据所在的文件
     */
	public static final String DATA = "_data";
}
