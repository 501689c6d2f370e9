/*
 * Opens downedapprecord.db at schema version 1 and creates its single downedapprecord table on
 * first open; onUpgrade does nothing, so existing tables are left as they are.
 */
package com.lantero.appchoiceness.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownedAppRecordDBHelper extends SQLiteOpenHelper {

	public DownedAppRecordDBHelper(Context context) {
		super(context, "downedapprecord.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE downedapprecord (_id integer primary key autoincrement,appid integer,pkgname varchar(50),userphone varchar(11),version varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
