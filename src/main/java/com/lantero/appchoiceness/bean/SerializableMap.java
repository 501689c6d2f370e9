/*
 * Wraps a String-to-MyDownLoader map for Serializable transport. Serialization succeeds only if
 * the map and every MyDownLoader value are serializable.
 */
package com.lantero.appchoiceness.bean;

import com.lantero.appchoiceness.util.MyDownLoader;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化Map
 */
public class SerializableMap implements Serializable {

	private Map<String, MyDownLoader> mdMap;

	public Map<String, MyDownLoader> getMdMap() {
		return mdMap;
	}

	public void setMdMap(Map<String, MyDownLoader> mdMap) {
		this.mdMap = mdMap;
	}
}
