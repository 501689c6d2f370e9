/*
 * Persists user and app settings in the private SharedPreferences file "config" through one lazily
 * created shared instance. Each setter writes one key through the single Editor made in the
 * constructor, then calls commit, which writes synchronously before returning. Each getter reads
 * that key back with its own default. Several keys join an int index with a fixed suffix, so one
 * method can store separate values per slot. A key must always be read with the same type it was
 * written with, because SharedPreferences getters throw ClassCastException on a type mismatch.
 */
package com.lantero.appchoiceness.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantero.appchoiceness.util.TextUtil;

import java.io.Serializable;

public class UserInfoSp implements Serializable {

	private static UserInfoSp instance;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private boolean isAdd = false;

	private Context context;

	private UserInfoSp(Context context) {
		this.context = context;
		// MODE_PRIVATE limits the file to this app's user ID.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// One Editor is kept for the instance's lifetime. Commit does not invalidate it, so every
		// setter reuses it.
		ed = sp.edit();
	}

	/**
	 * Only the first call's context is used, and later contexts are ignored. Converting to the
	 * application context keeps the singleton from holding an Activity beyond that Activity's
	 * lifetime.
	 */
	public static UserInfoSp getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoSp(context.getApplicationContext());
		}
		return instance;
	}

	public void setUserNum(int index, String nums) {
		// The index is prefixed to the key; for example, index 2 gives "2usernum". The username
		// and useravatar keys follow the same pattern.
		ed.putString(index + "usernum", nums);
		ed.commit();
	}

	public String getUserNUM(int index) {

		return sp.getString(index + "usernum", "");
	}

	public void setUserName(int index, String names) {
		ed.putString(index + "username", names);
		ed.commit();
	}

	public String getUserName(int index) {

		return sp.getString(index + "username", "");
	}

	public void setUserAvatar(int index, long avatar) {
		ed.putLong(index + "useravatar", avatar);
		ed.commit();
	}

	public long getUserAvatar(int index) {
		return sp.getLong(index + "useravatar", 0);
	}

	public void setIsadd(int index, String number, boolean isadd) {

		// The key joins the prefix, the index and the number; for example, index 1 with number
		// "05" gives "addhead105".
		ed.putBoolean("addhead" + index + number, isadd);
		ed.commit();
	}

	public boolean getIsadd(int index, String number) {

		return sp.getBoolean("addhead" + index + number, false);
	}

	public void setIsSafeLock(boolean islock) {
		ed.putBoolean("islock", islock);
		ed.commit();
	}

	public boolean getIsSafeLock() {
		return sp.getBoolean("islock", false);
	}

	public void setUserPhone(String user) {
		ed.putString("UserPhone", user);
		ed.commit();
	}

	/**
	 * Defaults to null, not "", when the key was never set. getUserPassword does the same, so
	 * callers must handle null.
	 */
	public String getUserPhone() {
		return sp.getString("UserPhone", null);
	}

	public void setIsLogin(boolean islogin) {
		ed.putBoolean("isLogin", islogin);
		ed.commit();
	}

	public boolean getIsLogin() {
		return sp.getBoolean("isLogin", false);
	}

	public void setIsRegister(boolean isRegister) {
		ed.putBoolean("isRegister", isRegister);
		ed.commit();
	}

	public boolean getIsRegister() {
		return sp.getBoolean("isRegister", false);
	}

	public void setUserPassword(String pass) {
		ed.putString("UserPassword", pass);
		ed.commit();
	}

	public String getUserPassword() {
		return sp.getString("UserPassword", null);
	}

	public void setUname(String email) {
		ed.putString("uname", email);
		ed.commit();
	}

	public String getUname() {
		return sp.getString("uname", "");
	}

	public void setUserId(String id) {
		ed.putString("uid", id);
		ed.commit();
	}

	public String getUserId() {
		return sp.getString("uid", "");
	}

	public void setUserGold(String gold) {
		ed.putString("gold", gold);
		ed.commit();
	}

	public String getUserGold() {
		return sp.getString("gold", "");
	}

	public void setUserByear(String byear) {
		ed.putString("byear", byear);
		ed.commit();
	}

	public String getUserByear() {
		return sp.getString("byear", "");
	}

	public void setUserBmonth(String bmonth) {
		ed.putString("Bmonth", bmonth);
		ed.commit();

	}

	public String getUserBmonth() {
		return sp.getString("Bmonth", "");
	}

	public void setUserBday(String bday) {
		ed.putString("Bday", bday);
		ed.commit();
	}

	public String getUserBday() {
		return sp.getString("Bday", "");
	}

	public void setUserAge(String age) {
		ed.putString("age", age);
		ed.commit();
	}

	public String getUserAge() {
		return sp.getString("age", "");
	}

	public void setUserPhysical(String physical) {
		ed.putString("physical", physical);
		ed.commit();
	}

	public String getUserPhysical() {
		return sp.getString("physical", "");
	}

	public void setUserDizhi(String dizhi) {
		ed.putString("dizhi", dizhi);
		ed.commit();
	}

	public String getUserDizhi() {
		return sp.getString("dizhi", "");
	}

	/**
	 * Uses a different key from the indexed long setUserAvatar overload, so the two never share
	 * storage.
	 */
	public void setUserAvatar(String avatar_file) {
		ed.putString("avatar_file", avatar_file);
		ed.commit();
	}

	public String getUserAvatar() {
		return sp.getString("avatar_file", "");
	}

	public void setVersion(String version) {
		ed.putString("version", version);
		ed.commit();
	}

	public String getVersion() {
		return sp.getString("version", "1.0");
	}

	public void setUserMinite(String minite) {
		ed.putString("minite", minite);
		ed.commit();
	}

	public String getUserMinite() {
		return sp.getString("minite", "0");
	}

	public void setSpeech(boolean enab) {
		ed.putBoolean("speech", enab);
		ed.commit();
	}

	public boolean getSpeech() {
		return sp.getBoolean("speech", true);
	}

	public void setIsSosing(boolean isSosing) {
		ed.putBoolean("isSosing", isSosing);
		ed.commit();
	}

	/**
	 * The caller supplies the default that is returned when the key is absent.
	 */
	public boolean getIsSosing(boolean isSosing) {
		return sp.getBoolean("isSosing", isSosing);
	}

	public String getTypeOfMember() {
		// The default "没有登录" (not logged in) is returned until a member type is stored.
		return sp.getString("typeOfMember", "没有登录");
	}

	public void setTypeOfMember(String typeOfMember) {
		ed.putString("typeOfMember", typeOfMember);
		ed.commit();
	}

	/**
	 * 用户金币
	 * 
	 * @param money
	 */
	public void setUserMoney(int money) {
		// Stored as an int under "money", separate from the String that setUserGold stores under
		// "gold".
		ed.putInt("money", money);
		ed.commit();
	}

	/**
	 * 用户金币
	 */
	public int getUserMoney() {
		return sp.getInt("money", 0);
	}

	/**
	 * 记录签到次数
	 * 
	 * @param count
	 */
	public void setUserSignedCount(String count) {
		ed.putString("signedCount", count);
		ed.commit();
	}

	public String getUserSignedCount() {
		return sp.getString("signedCount", TextUtil.EMPTY_STR);
	}

	/**
	 * 记录用户今天是否签到
	 * 
	 * @param isSigned
	 */
	public void setUserIsSigned(int isSigned) {
		// Stored as an int flag, read back as 0 when absent.
		ed.putInt("isSigned", isSigned);
		ed.commit();
	}

	public int getUserIsSigned() {
		return sp.getInt("isSigned", 0);
	}
}
