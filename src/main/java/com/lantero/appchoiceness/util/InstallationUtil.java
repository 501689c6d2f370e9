/*
 * Returns an id made once from a random UUID and kept in the "installation" preferences, so it
 * lasts until the app data is cleared. The method is synchronized so two first calls cannot store
 * different ids.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 每次安装生成一个唯一码
 */
public class InstallationUtil {

	public static synchronized String getId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("id", id).commit();
		}
		return id;
	}
}
