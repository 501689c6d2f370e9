/*
 * Starts a target activity from the given one, optionally copying a Bundle into the intent extras.
 */
package com.lantero.appchoiceness.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转
 */
public class ActivityUtils {

	public static void to(Activity from, Class<?> target) {
		from.startActivity(new Intent(from, target));
	}

	public static void to(Activity from, Class<?> target, Bundle bundle) {
		Intent intent = new Intent(from, target);
		// The bundle's entries are merged into the intent before it is sent.
		intent.putExtras(bundle);
		from.startActivity(intent);
	}
}
