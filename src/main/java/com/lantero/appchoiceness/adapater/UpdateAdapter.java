/*
 * Lists downloaded app records as update rows, each with an icon, name, size, percentage text,
 * download button and progress bar. Instead of keeping references, getView tags the views of each
 * row with strings built from the record's appid, so other code can find a row's widgets by tag.
 * Call setList before the adapter is attached, because getCount and getView read the list
 * directly.
 */
package com.lantero.appchoiceness.adapater;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.MyApplication;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.MyUpdateActivity;
import com.lantero.appchoiceness.bean.DataHolder;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.List;
import java.util.Map;

public class UpdateAdapter extends BaseAdapter
{	
	private List<DownedAppRecord>list;
	private DownedAppRecord down;
	private DataHolder dHolder;
	private Context context;
	private String phone;
	@SuppressWarnings("unused")
	private MyApplication app;
	@SuppressWarnings("unused")
	private SharedPreferences sp;
	
	@SuppressWarnings("unused")
	private Map<Long, String>urlMap;
	private long appid;
	/**
	 * Opens the private downloadInfos preferences and casts the activity's application to
	 * MyApplication, which fails if the application is of another class.
	 */
	public UpdateAdapter(MyUpdateActivity context, String phone)
	{
		this.context = context;
		this.phone = phone;
		sp = context.getSharedPreferences("downloadInfos", Context.MODE_PRIVATE);
		app = (MyApplication) context.getApplication();
	}
	
	public void setList(List<DownedAppRecord>list)
	{
		this.list = list;
		LogUtils.i("size "+list.size());
	}
	
	/**
	 * Unlike the one-argument form, this overload logs urlMap.size(), so passing a null map throws
	 * before anything is logged.
	 */
	public void setList(List<DownedAppRecord>list, Map<Long, String>urlMap)
	{
		this.list = list;
		this.urlMap = urlMap;
		LogUtils.i("size "+list.size()+" sss "+urlMap.size());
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		UpdateHolder holder;
		// A recycled view is reused only if its holder was created for this position; any other
		// position inflates a new update_item row.
		if(convertView!=null && ((UpdateHolder)convertView.getTag()).flag==position)
		{
			holder = (UpdateHolder) convertView.getTag();
		}else
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.update_item, null);
			holder = new UpdateHolder();
			holder.resouceIcon = (ImageView) convertView.findViewById(R.id.iv_update_item_icon);
			holder.resouceName = (TextView) convertView.findViewById(R.id.tv_update_item_title);
			holder.resouceSize = (TextView) convertView.findViewById(R.id.tv_update_item_size);
			holder.resoucePer = (TextView) convertView.findViewById(R.id.tv_update_item_percentage);
			holder.llBtn = (LinearLayout) convertView.findViewById(R.id.ll_update_item_btn);
			holder.btnDown = (Button) convertView.findViewById(R.id.btn_update_item_download);
			holder.pro = (ProgressBar) convertView.findViewById(R.id.progressBar_update_item);
			holder.flag = position;
			convertView.setTag(holder);
		}
		
		down = list.get(position);
		appid = down.getAppid();
		// The button container is tagged with the boxed appid itself, and the other views get the
		// appid plus a suffix; for appid 42 that gives 42pro, 42tvSize, 42tvPre and 42btnDown.
		// Because the progress bar, size view and button get their tags with each bind, a tag
		// always follows the record now shown.
		holder.llBtn.setTag(appid);
		holder.pro.setTag(appid+"pro");
		holder.resouceSize.setTag(appid+"tvSize");
		holder.resoucePer.setTag(appid+"tvPre");
		holder.btnDown.setTag(appid+"btnDown");
		
		// Only the icon, name and size are set here; the percentage text, button and progress bar
		// keep whatever state other code gave them.
		holder.resouceIcon.setImageDrawable(ApplicationUtil.getAppDrawableByPackageName(
				context, down.getPkgname()));
		holder.resouceName.setText(ApplicationUtil.getProgramNameByPackageName(
				context, down.getPkgname()));
		holder.resouceSize.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(
				context, down.getPkgname())));
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views together with the position the row was inflated for.
	 */
	class UpdateHolder
	{
		public ImageView resouceIcon;
		public TextView resouceName;
		public TextView resouceSize;
		public TextView resoucePer;
		public LinearLayout llBtn;
		public Button btnDown;
		public ProgressBar pro;
		public int flag;
	}

}
