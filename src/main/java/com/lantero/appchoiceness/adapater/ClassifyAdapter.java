/*
 * Feeds a list of Classify entries into act_classify_item cells, showing each name and loading
 * each icon through ImageUtil with the owning GridView passed along. setList must run before the
 * adapter is attached, since getCount and getView read the list directly.
 */
package com.lantero.appchoiceness.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.Classify;
import com.lantero.appchoiceness.util.ImageUtil;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
	
	private List<Classify> list;
	private Context context;
	private GridView mGridView;
	public ClassifyAdapter(Context context,GridView mGridView) {
		super();
		this.context = context;
		this.mGridView = mGridView;
	}
	public void setList(List<Classify> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyHolder holder;
			// Standard holder pattern: a view is inflated only when none is recycled, and its
			// TextView and ImageView lookups are cached in the tag.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.act_classify_item, null);
				holder =new ClassifyHolder();
				holder.mTextView = (TextView) convertView.findViewById(R.id.tv_item);
				holder.iv_typeicon = (ImageView) convertView.findViewById(R.id.iv_typeicon);
				convertView.setTag(holder);
			}else{
				holder =(ClassifyHolder) convertView.getTag();
			}
				Classify cf = list.get(position);
				holder.mTextView.setText(cf.getName());
				ImageUtil.setImageLoader(cf.getIconUri(), holder.iv_typeicon, mGridView);//cpu优化处
		return convertView;
	}
	/**
	 * Cached child views of one cell, stored as the view's tag.
	 */
	class ClassifyHolder{
		TextView mTextView;
		ImageView iv_typeicon;
	}
}
