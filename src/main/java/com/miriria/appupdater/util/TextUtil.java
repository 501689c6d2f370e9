/*
 * UI helpers for the updater: a toast with a custom layout that can be requested from any thread,
 * and a percentage calculation.
 */
package com.miriria.appupdater.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TextUtil {

	/** 自定义 Toast (布局 toast_update_msg), 可在任意线程调用 */
	public static void showCustomToast(final Context context, final String content) {
		// Posting to the main looper lets background threads call this, since the toast is then
		// built and shown on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				String pkg = context.getPackageName();
				Toast toast = new Toast(context);
				// Bottom-centred and raised 200 px.
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
				// The layout and text view are found by name in the calling app's package, so that
				// app must define toast_update_msg containing tv_toast.
				View view = View.inflate(context, FindResByReflex.getResourseIdByName(pkg, "layout", "toast_update_msg"), null);
				TextView tv_toast = (TextView) view.findViewById(FindResByReflex.getResourseIdByName(pkg, "id", "tv_toast"));
				tv_toast.setText(content);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/** 百分比 (0..100) */
	public static int formatInt(long current, long total) {
		// Float division, then truncation: 1023 of 2048 gives 49.95, which is returned as 49.
		return (int) ((float) current / total * 100);
	}
}
