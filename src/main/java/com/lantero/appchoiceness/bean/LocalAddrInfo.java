/*
 * Write-only holder for a name, a creation time and an address; the class offers no getters.
 */
package com.lantero.appchoiceness.bean;

/**
 * 表 local_addr 的一行
 */
public class LocalAddrInfo {
	private String name;
	private String createtime;
	private String addr;

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
