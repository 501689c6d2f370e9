/*
 * Mutable data object describing one recommended app: its identity, display text, download
 * location, screenshots, flags and timestamps, each reached through a plain getter and setter
 * pair. Nothing is validated or converted. Each getter returns exactly what the last setter or
 * constructor stored, and the int flag fields hold whatever value the caller puts in.
 */
package com.lantero.appchoiceness.bean;

import java.util.List;

public class RecommendApp{
	
	/**
	 * Defaults to -1 rather than 0 until the four-argument constructor or setId assigns it.
	 */
	private long id = -1;//应用序号
	private String iconUri;//应用图标
	private String appSize;//应用大小
	private long downedTime;//应用下载次数
	private String appName;//应用名称
	private String downUri;//下载地址
	private String packageName;//应用包名
	private String appIntro;//应用简介
	/**
	 * Both URI lists stay null until set, so callers must null-check them before iterating.
	 */
	private List<String> imageUris;
	private List<String> bigImageUris;
	private int cate_id;
	private String version;
	private String brief;//应用简要介绍
	/**
	 * Explicitly 0; the int flag fields below also start at 0 by Java field rules.
	 */
	private int gold = 0;
	private int is_tuijian;
	private int is_tj;
	private int is_effect;
	private int is_delete;
	private int is_zhuanji;
	/**
	 * The create_time and update_time values are raw longs; no unit or format is applied here.
	 */
	private long create_time;
	private long update_time;
	
	public RecommendApp() {}

	/**
	 * Fills only id, icon URI, name and size. Every other field keeps its default, for example
	 * gold 0, both lists null and downedTime 0.
	 */
	public RecommendApp(long id, String iconUri, String appName,
			String appSize) {
		super();
		this.id = id;
		this.iconUri = iconUri;
		this.appName = appName;
		this.appSize = appSize;
	}

	public List<String> getBigImageUris() {
		return bigImageUris;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show through
	 * getBigImageUris.
	 */
	public void setBigImageUris(List<String> bigImageUris) {
		this.bigImageUris = bigImageUris;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getDownUri() {
		return downUri;
	}

	public void setDownUri(String downUri) {
		this.downUri = downUri;
	}

	public List<String> getImageUris() {
		return imageUris;
	}

	/**
	 * Has the same reference behaviour as setBigImageUris: the list is stored, not copied.
	 */
	public void setImageUris(List<String> imageUris) {
		this.imageUris = imageUris;
	}

	public String getAppIntro() {
		return appIntro;
	}

	public void setAppIntro(String appIntro) {
		this.appIntro = appIntro;
	}

	public long getDownedTime() {
		return downedTime;
	}

	public void setDownedTime(long downedTime) {
		this.downedTime = downedTime;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	
	public int getIs_tuijian() {
		return is_tuijian;
	}

	public void setIs_tuijian(int is_tuijian) {
		this.is_tuijian = is_tuijian;
	}

	public int getIs_tj() {
		return is_tj;
	}

	public void setIs_tj(int is_tj) {
		this.is_tj = is_tj;
	}

	public int getIs_effect() {
		return is_effect;
	}

	public void setIs_effect(int is_effect) {
		this.is_effect = is_effect;
	}

	public int getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}

	public int getIs_zhuanji() {
		return is_zhuanji;
	}

	public void setIs_zhuanji(int is_zhuanji) {
		this.is_zhuanji = is_zhuanji;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
}
