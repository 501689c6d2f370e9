/*
 * Stores and reads per-user download records in the downedapprecord table that
 * DownedAppRecordDBHelper creates. Callers get one shared instance from getDBDaoInstance, which
 * builds the static helper on the first call from the Context given then; Contexts passed on later
 * calls are ignored. Each method opens a database from the helper, runs one statement and closes
 * it before returning, so no connection is held between calls. Write methods report true whenever
 * the database was open, whether or not a row changed, and queries return an empty list, null or
 * -1 when nothing matches.
 */
package com.lantero.appchoiceness.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.ArrayList;

public class DownedAppRecordDBDao {

	/**
	 * Static, so it is shared by every instance; it is created lazily in getDBHelperInstance and
	 * never replaced afterwards.
	 */
	private static DownedAppRecordDBHelper dardbhelper=null;
	private static DownedAppRecordDBDao dbdao=null;
	private Context context;
	/**
	 * Uses this.context, so the constructor must assign context before calling this method, as it
	 * does.
	 */
	private DownedAppRecordDBHelper getDBHelperInstance(){
		 if(dardbhelper==null){
			 dardbhelper =new DownedAppRecordDBHelper(context);
		 }
		 return dardbhelper;
	 }
	private DownedAppRecordDBDao(Context context){
		this.context=context;
		dardbhelper=getDBHelperInstance();
	}
	/**
	 * The first Context passed is kept for the life of the process; later calls return the same
	 * object whatever Context they pass.
	 */
	public static DownedAppRecordDBDao getDBDaoInstance(Context context){
		if(dbdao==null){
			dbdao=new DownedAppRecordDBDao(context);
		}
		return dbdao;
	}	
	public boolean add(DownedAppRecord dar){	
		boolean result=false;
		SQLiteDatabase db=dardbhelper.getWritableDatabase();
		if(db.isOpen()){
			// Values bind in column order appid, userphone, version, pkgname; _id comes from
			// autoincrement, so any id set on dar is not written.
			db.execSQL("insert into downedapprecord (appid,userphone,version,pkgname) values (?,?,?,?)",
					new Object[]{dar.getAppid(),dar.getUserphone(),dar.getVersion(),dar.getPkgname()});
			Log.w("add", dar.getPkgname()+TextUtil.BLANK_STR+dar.getAppid()+TextUtil.BLANK_STR+dar.getUserphone()+TextUtil.BLANK_STR+dar.getVersion());
			db.close();
			result=true;
		}
		return result;
	}
	/**
	 * Matches rows by userphone and pkgname and rewrites all four columns; because those two are
	 * set to the values just matched, only appid and version actually change, and nothing is
	 * inserted when no row matches.
	 */
	public boolean updateAccordingPackageName(DownedAppRecord dar){
		boolean setOK=false;
		SQLiteDatabase db=dardbhelper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("update downedapprecord set appid=?,userphone=?,version=?,pkgname=? where userphone=? and pkgname=?",
					new Object[]{dar.getAppid(),dar.getUserphone(),dar.getVersion(),dar.getPkgname(),dar.getUserphone(),dar.getPkgname()});
			Log.w("add", dar.getPkgname()+TextUtil.BLANK_STR+dar.getAppid()+TextUtil.BLANK_STR+dar.getUserphone()+TextUtil.BLANK_STR+dar.getVersion());
			setOK=true;
			db.close();
		}
		return setOK;
	}
	public boolean updateRecordVersionInfo(DownedAppRecord dar){
		boolean setOK = false;
		SQLiteDatabase db=dardbhelper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("update downedapprecord set version=? where appid=? and userphone=?",
					new Object[]{dar.getVersion(),dar.getAppid(),dar.getUserphone()});
			db.close();
			setOK=true;
		}	
		return setOK;
	}
	/**
	 * Same statement as the record overload, taking the values directly instead of reading them
	 * from a DownedAppRecord.
	 */
	public boolean updateRecordVersionInfo(String version,long appid,String userphone){
		boolean setOK = false;
        SQLiteDatabase db=dardbhelper.getWritableDatabase(); 
        if(db.isOpen()){
			db.execSQL("update downedapprecord set version=? where appid=? and userphone=?",new Object[]{version,appid,userphone});
			db.close();
			setOK=true;
        }	
        return setOK;
	}
	public ArrayList<DownedAppRecord> queryRecordsByUserPhone(String userphone){
		DownedAppRecord dar=null;
		ArrayList<DownedAppRecord> records=new ArrayList<DownedAppRecord>();
		SQLiteDatabase db=dardbhelper.getReadableDatabase();
		if(db.isOpen()){
			// Columns are read by name rather than position, so the result does not depend on the
			// column order in the table.
			Cursor cursor = db.rawQuery("select * from downedapprecord where userphone=?", new String[]{userphone});
			while(cursor.moveToNext()){
				dar=new DownedAppRecord();
				dar.setAppid(cursor.getLong(cursor.getColumnIndex("appid")));
				dar.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				// userphone is copied from the argument instead of the cursor, since every
				// returned row matched it.
				dar.setUserphone(userphone);
				dar.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				dar.setPkgname(cursor.getString(cursor.getColumnIndex("pkgname")));
				records.add(dar);
			}
			cursor.close();
			db.close();
		}		
		return records;
	}
	public ArrayList<String> queryPkanamgesByUserPhone(String userphone){
		ArrayList<String> pkgnames=new ArrayList<String>();
		SQLiteDatabase db=dardbhelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select pkgname from downedapprecord where userphone=?", new String[]{userphone});
			while(cursor.moveToNext()){
				pkgnames.add(cursor.getString(cursor.getColumnIndex("pkgname")));
			}
			cursor.close();
			db.close();
		}		
		return pkgnames;
	}
	public DownedAppRecord queryRecordByUserPhoneAndAppId(String userphone,long appid){
		DownedAppRecord dar=null;
		SQLiteDatabase db=dardbhelper.getReadableDatabase();
		if(db.isOpen()){
			// rawQuery binds only Strings, so appid goes through String.valueOf.
			Cursor cursor = db.rawQuery("select * from downedapprecord where userphone=? and appid=?", new String[]{userphone,String.valueOf(appid)});
			// Only the first matching row is read; any further rows with the same phone and appid
			// are ignored.
			if(cursor.moveToNext()){
				dar=new DownedAppRecord();
				dar.setAppid(cursor.getLong(cursor.getColumnIndex("appid")));
				dar.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				dar.setUserphone(userphone);
				dar.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				dar.setPkgname(cursor.getString(cursor.getColumnIndex("pkgname")));
			}
			cursor.close();
			db.close();
		}
		return dar;
	}
	/**
	 * Returns the appid column, not _id, and -1 when no row has this package name for this phone.
	 */
	public long queryIdByPackagename(String packagename,String userphone){
		long id=-1;
		SQLiteDatabase db=dardbhelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select appid from downedapprecord where pkgname=? and userphone=?", new String[]{packagename,userphone});
			if(cursor.moveToNext()){
				id=cursor.getLong(cursor.getColumnIndex("appid"));
			}
			cursor.close();
			db.close();
		}
		return id;
	}
	/**
	 * Shares its name with the overload above but, because the second argument is a String, it
	 * matches on pkgname instead of appid.
	 */
	public DownedAppRecord queryRecordByUserPhoneAndAppId(String userphone,String packaheName){
		DownedAppRecord dar=null;
		SQLiteDatabase db=dardbhelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from downedapprecord where userphone=? and pkgname=?", new String[]{userphone,packaheName});
			if(cursor.moveToNext()){
				dar=new DownedAppRecord();
				dar.setAppid(cursor.getLong(cursor.getColumnIndex("appid")));
				dar.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				dar.setUserphone(userphone);
				dar.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				dar.setPkgname(cursor.getString(cursor.getColumnIndex("pkgname")));
			}
			cursor.close();
			db.close();
		}
		return dar;
	}
	
}
