/*
 * Downloads a user's avatar with Volley, saves it as a JPEG under a directory named after the
 * stored phone number, then decodes that file into the given ImageView. The phone number is read
 * once in the constructor, so the save path and the load path both use the same value. downLoad
 * queues the request, the response callback calls saveImage, and saveImage calls getHear only
 * after the file has been flushed and closed.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lantero.appchoiceness.bean.UserInfoSp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 
 * 网络下载头像的方法 
 */

public class LoadImage {
	private String number;
	private UserInfoSp up;
	private Context context;
	private ImageView iv_hear;
	/**
	 * Static, so every instance shares one queue that is bound to the application context rather
	 * than to an activity.
	 */
	private static RequestQueue queue1;

	public LoadImage(Context context, ImageView iv_hear) {
		this.context = context;
		this.iv_hear = iv_hear;
		up = UserInfoSp.getInstance(context);
		number = up.getUserPhone();
	}

	public void downLoad(String httppath) {

		try {
			// One request queue, built on the first call, serves every download.
			if (queue1 == null) {
				queue1 = Volley.newRequestQueue(context.getApplicationContext());
			}

		} catch (Exception e) {
		}
		// Bitmaps are decoded to at most 300 by 200 pixels, and caching is turned off below, so
		// each call fetches the image again.
		ImageRequest imgRequest = new ImageRequest(httppath,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {

						saveImage(bitmap);
					}
				}, 300, 200, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.e("imgloader", "获取图片出错");

					}
				});
		imgRequest.setShouldCache(false);

		try {
			queue1.add(imgRequest);
		} catch (Exception e) {
		}

	}

	private void saveImage(Bitmap mBitmap) {
		// Nothing is written, and the ImageView is left unchanged, unless external storage is
		// mounted.
		String path = "/sdcard/oldman/myHead/" + number;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			file.mkdirs();
			String fileName = path + "/" + "head.jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				// Quality 100 keeps the JPEG as close to the decoded bitmap as the format allows.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// 文件未能打开时流为空
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
						getHear(iv_hear);
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}
	}

	// 获取头像
	private void getHear(ImageView iv_userhear) {
		String path = "/sdcard/oldman/myHead/";
		String pathHead = path + number;

		// decodeFile returns null for a missing or unreadable file, and in that case the current
		// image stays.
		Bitmap bt = BitmapFactory.decodeFile(pathHead + "/" + "head.jpg");
		if (bt != null) {
			Drawable drawable = new BitmapDrawable(bt);
			iv_userhear.setImageDrawable(drawable);
		}
	}

}
