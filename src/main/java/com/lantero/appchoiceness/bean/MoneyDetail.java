/*
 * Bean for one transaction entry: an image URI, description text, time text and an integer money
 * amount, with plain accessors. Only money is numeric; the time is kept exactly as the text it was
 * given.
 */
package com.lantero.appchoiceness.bean;

/**
 * 交易明细 (user_log 的一项)
 */
public class MoneyDetail {
	private String imageUri;
	private String logInfo;
	private String logTime;
	private int money;

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getLogInfo() {
		return logInfo;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
