/*
 * Shows the apps in BaseActivity.downingAppList as recommend_item rows, reading each app's
 * progress and state from the matching MultipleDownAsync in BaseActivity.listTask. Like the main
 * list adapter, it registers each row's progress bar, button, progress and size texts and gold
 * text in the host activity's maps keyed by app id, and it also registers the activity as the
 * task's manager context. It never creates tasks or checks for a downloaded file, so every listed
 * app must already have a task in listTask.
 */
package com.lantero.appchoiceness.adapater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.bean.DataHolder;
import com.lantero.appchoiceness.bean.RecommendApp;
import com.lantero.appchoiceness.listener.AppIconAndNameOnClickListener;
import com.lantero.appchoiceness.listener.ItemBtnOnClickListener;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.TextUtil;

import java.io.File;

public class DownIngListAdapter extends BaseAdapter {
	private BaseActivity context;//下载管理器正在下载
	private DataHolder dHolder;
	private RecommendApp ra;
	private long appid;
	private String packageName,apkpath;
	private File tempapk;
	/**
	 * One listener instance, built without an app id, is shared by every row's button; each button
	 * carries its app id in its tag.
	 */
	private ItemBtnOnClickListener listener;
	
	public DownIngListAdapter(BaseActivity context){
		super();
		listener = new ItemBtnOnClickListener(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		// The count and items come from a static list on BaseActivity, so changes to that list
		// show only after notifyDataSetChanged.
		return BaseActivity.downingAppList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the app record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is reused only for the position it was built for; fresh rows start with the
		// progress bar and size text hidden.
		if(convertView == null ||((DataHolder)convertView.getTag()).flag != position ){
			convertView = View.inflate(context, R.layout.recommend_item, null);//条目
			dHolder = new DataHolder();
			dHolder.iv_appIcon_item = (ImageView) convertView.findViewById(R.id.iv_appIcon_item);
		    dHolder.progressBar_item = (ProgressBar) convertView.findViewById(R.id.progressBar_item);
		    dHolder.progressBar_item.setVisibility(View.GONE);
		    dHolder.progressBar_item.setProgress(0);
		    dHolder.progressBar_item.setMax(100);
			dHolder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
			dHolder.tv_percentage_item = (TextView) convertView.findViewById(R.id.tv_percentage_item);
			dHolder.tv_size_item = (TextView) convertView.findViewById(R.id.tv_size_item);
			dHolder.tv_size_item.setVisibility(View.GONE);
			dHolder.btn_item = (TextView) convertView.findViewById(R.id.btn_item);
			dHolder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
			dHolder.flag = position;
			convertView.setTag(dHolder);
		}else{
			dHolder = (DataHolder) convertView.getTag();
		}
				ra = BaseActivity.downingAppList.get(position);
				ImageUtil.setImageLoader(ra.getIconUri(), dHolder.iv_appIcon_item);
				dHolder.tv_title_item.setText(ra.getAppName());
				dHolder.tv_percentage_item.setText(ra.getAppSize());
				appid = ra.getId();
				apkpath = FileUtil.getApkPathFromAppId(appid);
				
				// 准备按钮吧
				dHolder.btn_item.setTag(appid);
				// 加入集合统一管理
				context.pbs.put(appid, dHolder.progressBar_item);
				context.btns.put(appid, dHolder.btn_item);
				context.scales.put(appid, dHolder.tv_percentage_item);
				context.process.put(appid, dHolder.tv_size_item);
				
				if(ra.getGold() == 0){
					dHolder.tv_gold.setVisibility(View.GONE);
				}else{
					dHolder.tv_gold.setText(TextUtil.ADD_STR +ra.getGold());
				}
				context.glods.put(appid, dHolder.tv_gold);
				// 下在管理器不用判断文件存在否 因为肯定正在下载和排队
				// 只用判断列表中 是否存在 和普通界面不同的是 没有停顿和停在的实质队列新建的操作
				context.async = BaseActivity.listTask.get(appid);
				context.async.setContext(context);//必须是继承activity的实例对象
				// getCurSize and getLength feed the bar value through formatInt and, while
				// downloading, also the zero-decimal scale text and the current/total size text.
				dHolder.progressBar_item.setProgress(TextUtil.formatInt(context.async.getCurSize(), context.async.getLength()));//进度条
				if(context.async.isDowning()){//在下在停顿
					dHolder.tv_percentage_item.setText(TextUtil.formatIntScale(context.async.getCurSize(), context.async.getLength(), 0));
					dHolder.tv_size_item.setVisibility(View.VISIBLE);//进度条状态栏
					dHolder.tv_gold.setVisibility(View.GONE);
					dHolder.progressBar_item.setVisibility(View.VISIBLE);//进度条
					dHolder.tv_size_item.setText(TextUtil.getDataSize(context.async.getCurSize()) + File.separator + TextUtil.getDataSize(context.async.getLength()));//追加信息
					if(context.async.isPaused()){//停顿
						dHolder.btn_item.setText(context.getResources().getString(R.string.continu));//显示按钮 继续
					}else{
						dHolder.btn_item.setText(context.getResources().getString(R.string.pause));
					}
					}else{//1指点击过但没有真正收尾的动作或者资源不允许或者网络不好
							  // A stopped task shows wait only when downstates holds 1; any other
							  // state leaves the button label as it was.
							  if(1 == BaseActivity.downstates.get(appid)){
								dHolder.btn_item.setText(context.getResources().getString(R.string.wait));
						  }
					}
				// Registers this activity as the task's manager context, separate from the
				// setContext call above.
				context.async.setManagerContext(context);
				dHolder.btn_item.setOnClickListener(listener);
				convertView.setOnClickListener(new AppIconAndNameOnClickListener(context, appid));
					return convertView;
			  }

}
