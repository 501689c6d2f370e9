/*
 * Write-only holder for a user's name, number and avatar; none of them can be read back.
 */
package com.lantero.appchoiceness.bean;

/**
 * 表 user 的一行
 */
public class UserInfo {
	private String name;
	private String number;
	private String avatar;

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
