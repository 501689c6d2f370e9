/*
 * String-only bean for one app-list entry. Every field stays text, including id, size and gold, so
 * callers convert numbers themselves. cate_id has a setter but no getter, so parsed data can fill
 * it, but it cannot be read back through this class.
 */
package com.lantero.appchoiceness.bean;

/**
 * 应用列表(appsoft_list)中的一项，属性均为字符串
 */
public class Index {

	private String id;
	private String downUri;
	private String appName;
	private String appSize;
	private String iconUri;
	private String cate_id;
	private String gold;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDownUri() {
		return downUri;
	}

	public void setDownUri(String downUri) {
		this.downUri = downUri;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
