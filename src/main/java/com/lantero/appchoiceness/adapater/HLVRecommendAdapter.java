/*
 * Feeds a horizontal list with recommendation images, one per URL in the caller-supplied list,
 * loaded through Universal Image Loader with the caller's display options. Each ImageView is
 * tagged with its URL string. The completion listener sets a bitmap only when the view's tag is
 * that same URL object, compared by reference with ==. Row views are reused only for the position
 * they were first built for.
 */
package com.lantero.appchoiceness.adapater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 横向listview中推荐图片的适配器
 */
public class HLVRecommendAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private File cache;
	private Context context;

	private LayoutInflater mInflater;
	/**
	 * This holder field is reassigned on every getView call, so it only ever refers to the most
	 * recently bound row.
	 */
	private ViewHolder vh = new ViewHolder();

	private ArrayList<String> list;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	DisplayImageOptions options;

	public HLVRecommendAdapter(Context context,
			ArrayList<String> urlsOfRecommendPic, File cache,
			DisplayImageOptions options) {
		this.context = context;
		this.list = urlsOfRecommendPic;
		this.cache = cache;
		this.options = options;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is kept only when its holder's flag equals this position. For example, a
		// view built for position 2 that is offered for position 5 is discarded and a fresh one
		// inflated, so each view only ever shows one position.
		if (convertView == null || ((ViewHolder)convertView.getTag()).flag != position) {
			convertView = mInflater.inflate(R.layout.recommend_pic_item, null);

			vh = new ViewHolder();
			vh.im = (ImageView) convertView.findViewById(R.id.iv_recommend_pic);
			vh.flag = position;

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String url = list.get(position);
		// The tag is the same String instance that is passed to displayImage, which is what lets
		// the listener's == check succeed for this load.
		vh.im.setTag(url);
		ImageLoader.getInstance().displayImage(url, vh.im, options,
				animateFirstListener);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView im;
		private TextView title;
		private TextView time;
		private int flag;
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Both the null check and the reference comparison must pass before the bitmap is
				// applied.
				if(imageView.getTag() != null && imageView.getTag() == imageUri)
					imageView.setImageBitmap(loadedImage);
			}
		}
	}
}
