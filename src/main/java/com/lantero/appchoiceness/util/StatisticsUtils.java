/*
 * Lazily creates one instance that opens the "statistics" preferences file and keeps its editor.
 * `Statistics` reads the "isFirst" flag, which defaults to true.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class StatisticsUtils {

	private Context context;
	private SharedPreferences spf;
	private Editor editor;
	private static StatisticsUtils instance = null;
	private void Statistics(){
		boolean isFirst = spf.getBoolean("isFirst", true);
	}
	private StatisticsUtils(Context context){
		this.context = context;
		spf = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		editor = spf.edit();
	}
	public static StatisticsUtils getInstance(Context context){
		// Later calls ignore their context and return the instance built with the first one.
		if(instance == null){
			instance = new StatisticsUtils(context);
		}
		return instance;
	}
}
