/*
 * Writes a phone number and password under fixed keys into a preferences file opened with
 * multi-process mode, committing synchronously so the values are stored when the call returns.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicSp {
	public static void createPublicSp(Context context, String phoneNumber,
			String pwd) {
		SharedPreferences PublicSP = context.getSharedPreferences("LRJTOJKGJ",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = PublicSP.edit();
		et.putString("phoneNumber", phoneNumber);
		et.putString("passWord", pwd);
		et.commit();
	}
}
