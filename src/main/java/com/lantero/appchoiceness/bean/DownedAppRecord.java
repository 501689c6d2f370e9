/*
 * Plain bean for one downloaded-app row. After a download completes, MultipleDownAsync fills in
 * appid, userphone, version and pkgname, then passes the record to DownedAppRecordDBDao, which
 * either adds it or updates the row with the same package name.
 */
package com.lantero.appchoiceness.bean;

/**
 * 下载记录，对应表downedapprecord
 */
public class DownedAppRecord {

	private long id;
	private long appid;
	private String pkgname;
	private String userphone;
	private String version;

	public void setId(long id) {
		this.id = id;
	}

	public long getAppid() {
		return appid;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public String getPkgname() {
		return pkgname;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
