/*
 * Serializable category bean with a name and an icon URI. The fixed serialVersionUID keeps cached
 * lists readable across recompiles as long as the fields stay compatible.
 */
package com.lantero.appchoiceness.bean;

import java.io.Serializable;

/**
 * 应用分类，列表经Java序列化缓存在本地
 */
public class Classify implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String iconUri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
}
