/*
 * Wraps the Universal Image Loader singleton, which must already be initialised
 * (MyApplication.onCreate does this). Display options use one drawable for the loading, empty-URI
 * and failure states and cache in memory and on disk. The helpers load URLs into ImageViews with
 * the load placeholder, evict a URL from both caches, and decode local files with a sample size
 * fitted to a target size.
 */
package com.lantero.appchoiceness.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantero.appchoiceness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 图片加载(Universal-Image-Loader)的封装
 */
public class ImageUtil {

	/**
	 * 以指定图片为占位图的显示参数，内存及磁盘缓存
	 */
	public static DisplayImageOptions getOption(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	/**
	 * 加载网络图片到控件
	 */
	public static void setImageLoader(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv, getOption(R.drawable.load));
	}

	/**
	 * 加载网络图片到网格中的控件
	 */
	public static void setImageLoader(String uri, ImageView iv, GridView gv) {
		setImageLoader(uri, iv);
	}

	/**
	 * 从缓存中删除指定地址的图片（头像更换后）
	 */
	public static void deletePic(String uri) {
		// Both caches are cleared, so the next display of the same URI fetches the new image
		// instead of a cached copy.
		MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
	}

	/**
	 * 按约width*height的大小解码本地图片
	 */
	public static Bitmap convertToBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Width and height must be positive, because they are integer divisors. Taking the smaller
		// ratio keeps both sides at or above the target: a 2000×1500 image for 400×400 gives
		// min(5, 3) = 3. A ratio of 0 from a small image is raised to 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
