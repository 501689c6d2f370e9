/*
 * Holds one process-wide open helper for the "oldman" database at schema version 5 and creates
 * four tables the first time the database is opened. getInstance builds it lazily from the
 * application context. closeDB closes the database and clears the instance, so the next
 * getInstance call creates a fresh helper. onUpgrade is empty, so existing tables are left as they
 * are on a version change.
 */
package com.lantero.appchoiceness.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfoHelper extends SQLiteOpenHelper{

	private static UserInfoHelper instance;
	   
	private UserInfoHelper(Context context)
	  {
	    super(context, getUserDatabaseName(), null, 5);
	  }
	  
	  private static String getUserDatabaseName()
	  {
	    return "oldman";
	  }
	  
	  public static UserInfoHelper getInstance(Context context)
	  {
	    if (instance == null) {
	    	instance = new UserInfoHelper(context.getApplicationContext());
	    }
	    return instance;
	  }
	  
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: UserInfoDao reads user and local_addr rows by position.
		String sql = "CREATE TABLE user (_id integer primary key autoincrement, name varchar(20),number varchar(50),avatar varchar(100))";
	    db.execSQL(sql);
	    String sql2 = "CREATE TABLE app (_id integer primary key autoincrement, pname varchar(100))";
	    db.execSQL(sql2);
	    String sql3 = "CREATE TABLE file (_id integer primary key autoincrement, url varchar(100),path varchar(100))";
	    db.execSQL(sql3);
	    String sql4 = "CREATE TABLE local_addr(_id integer primary key autoincrement, name varchar(20),createtime varchar(100),addr varchar(256))";
	    db.execSQL(sql4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
	  /**
	   * Getting the writable database may open it just so it can be closed; any failure is printed
	   * and the instance is cleared regardless.
	   */
	  public void closeDB()
	  {
	    if (instance != null) {
	      try
	      {
	        SQLiteDatabase db = instance.getWritableDatabase();
	        db.close();
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	      instance = null;
	    }
	  }
}
