/*
 * Reads and edits the "oldman" database from UserInfoHelper, covering the user table keyed by
 * number, the app table keyed by pname and the local_addr table keyed by name. Add and delete
 * methods first run the matching existence check, which opens and closes its own database, and
 * only then open a writable database for the change. Outcomes come back as booleans or as the
 * strings "true", "falie", "ok" and "erro". Reads by cursor position depend on the column order in
 * UserInfoHelper.onCreate, where position 0 is _id.
 */
package com.lantero.appchoiceness.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantero.appchoiceness.bean.LocalAddrInfo;
import com.lantero.appchoiceness.bean.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoDao {
	 public static UserInfoDao instance;
	 private Context context;
	 private UserInfoHelper dbHelper;
		//单列模式
	  public static UserInfoDao getInstance(Context context) {
	    if (instance == null) {
	      instance = new UserInfoDao(context.getApplicationContext());
	    }
	    return instance;
	  }
	  //构造函数
	  public UserInfoDao(Context context) {
	    this.context = context;
	    this.dbHelper = UserInfoHelper.getInstance(context);
	  }
	  //查询基础用户表
	  public boolean isHere(String number) {
		boolean status = false;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user where number=?", new String[] { number });
		    if (cursor.moveToNext()) {
		       status = true;
		    }
		    cursor.close();
		    db.close();
		}
		return status;
	  }
	  //按号码获取基础用户
	  public UserInfo getUser(String number) {
		  UserInfo ui = new UserInfo();
		  SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		  if (db.isOpen()) {
		      Cursor cursor = db.rawQuery("select * from user where number=?", new String[]{number});
		      if (cursor.moveToNext()) {
			   // Positions 1 to 3 are name, number and avatar, following the user table
			   // definition.
			   ui.setName(cursor.getString(1));
			   ui.setNumber(cursor.getString(2));
			   ui.setAvatar(cursor.getString(3));
		      }
		      cursor.close();
		      db.close();
		    }
		    return ui;
	  }
	  //增加基础用户信息
	  public boolean addUser(String name, String number, String avatar) {
	    boolean result = false;
	    if (!isHere(number)) {
	      SQLiteDatabase db = dbHelper.getWritableDatabase();
	      if (db.isOpen()) {
	        db.execSQL("insert into user (name,number,avatar) values (?,?,?)", new Object[]{name, number, avatar});
	        db.close();
	      }
	      result = true;
	    }
	    return result;
	  }
	  //删除基础用户
	  public String deleteUser(String number) {
		  String status = "";
		    if (!isHere(number)) {
		        status = "falie";
		    } else {
		      SQLiteDatabase db = dbHelper.getWritableDatabase();
		      if (db.isOpen()) {
		        db.execSQL("delete from user where number=?", new Object[]{number});
		        db.close();
		      }
		      status = "true";
		    }
		    return status;
		  }  
	  //修改基础用户表信息
	  public String updateUser(String name,String number, String avatar) {
		  System.out.println("执行更新***********************");
		  String status = "";
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  if (db.isOpen()) {
			  db.execSQL("update user set name=?,number=?,avatar=? where number=? ", new Object[] {name,number, avatar, number});
			  db.close();
			  status = "ok";
		  } else {
			  status = "erro";
		  }
		  return status;
	  }
	  //查询使用了哪些app
	  public boolean appisHere(String pname){
		boolean status = false;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from app where pname=?", new String[] { pname });
		    if (cursor.moveToNext()) {
		       status = true;
		    }
		    cursor.close();
		    db.close();
		}
		return status;
	  }
	  //获取基础用户信息
	  public List<UserInfo> getUsers(){
		  List<UserInfo> list = new ArrayList<UserInfo>();
		  SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		  if (db.isOpen()) {
		      Cursor cursor = db.rawQuery("select * from user", null);
		      while (cursor.moveToNext()) {
			   UserInfo ui = new UserInfo();
			   ui.setName(cursor.getString(1));
			   ui.setNumber(cursor.getString(2));
			   ui.setAvatar(cursor.getString(3));
			   list.add(ui);
		      }
		      cursor.close();
		      db.close();
		    }
		    return list;
	  }
	  
	/**
	 * Position 1 of the app table is pname, so this returns package names.
	 */
	public List<String> getApps(){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from app", null);
			while (cursor.moveToNext()) {
				String appName = cursor.getString(1); 
				list.add(appName);
			}
			cursor.close();
			db.close();
		}
		return list;
	}  
	// 增加使用了哪些app
	public boolean addApp(String pname) {
		    boolean result = false;
		    if (!appisHere(pname)) {
		      SQLiteDatabase db = dbHelper.getWritableDatabase();
		      if (db.isOpen()) {
		        db.execSQL("insert into app (pname) values (?)", new Object[]{pname});
		        db.close();
		      }
		      result = true;
		    }
		    return result;
		  }
	//删除
	public String deleteApp(String pname) {
		  String status = "";
		    if (!appisHere(pname)) {
		        status = "falie";
		    } else {
		      SQLiteDatabase db = dbHelper.getWritableDatabase();
		      if (db.isOpen()) {
		        db.execSQL("delete from app where pname=?", new Object[]{pname});
		        db.close();
		      }
		      status = "true";
		    }
		    return status;
		  }  
	//修改
	  public String updateApp(String oldpanme,String pname) {
		  String status = "";
		  SQLiteDatabase db = dbHelper.getWritableDatabase();
		  if (db.isOpen()) {
			  db.execSQL("update app set pname=? where pname=? ", new Object[] {pname, oldpanme});
			  db.close();
			  status = "ok";
		  } else {
			  status = "erro";
		  }
		  return status;
	  }
	  public boolean isAddrHere(String name){
			boolean status = false;
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from local_addr where name=?", new String[] { name });
			    if (cursor.moveToNext()) {
			       status = true;
			    }
			    cursor.close();
			    db.close();
			}
			return status;
		  }
	  /**
	   * Updates addr when the name exists, otherwise inserts a new row; true is returned only on
	   * the insert path, so an update yields false.
	   */
	  public boolean putLocalAddr(String name,String addr){
		    boolean result = false;
		   if (isAddrHere(name)) {
			   SQLiteDatabase db = dbHelper.getWritableDatabase();
			   if (db.isOpen()) {
			   db.execSQL("update local_addr set addr=? where name=? ", new Object[] {addr, name});
			   db.close();
			   }
			} else {
			      SQLiteDatabase db = dbHelper.getWritableDatabase();
			      // Produces a 14-digit timestamp, year through seconds, in the device's default
			      // time zone.
			      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			      String createtime = df.format(new Date());
			      if (db.isOpen()) {
			        db.execSQL("insert into local_addr (name,createtime,addr) values (?,?,?)", new Object[]{name, createtime, addr});
			        db.close();
			      }
			      result = true;
			    }
		    return result;
		  }
	  /**
	   * Positions 1 to 3 are name, createtime and addr; on no match the returned object has none
	   * of them set.
	   */
	  public LocalAddrInfo getLocalAddr(String name){
		  LocalAddrInfo ui = new LocalAddrInfo();
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			if (db.isOpen()) {
			      Cursor cursor = db.rawQuery("select * from local_addr where name=?", new String[]{name});
			      if (cursor.moveToNext()) {
				 	ui.setName(cursor.getString(1));
				    ui.setCreatetime(cursor.getString(2));
				    ui.setAddr(cursor.getString(3));
				      }
			      cursor.close();
			      db.close();
			    }
			    return ui;
		    }
}
