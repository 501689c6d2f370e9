/*
 * Lists finished downloads from the DownManagerActivity's records and chooses each row's label,
 * icon, title and size from whether the APK file still exists and whether its package is
 * installed. Installed apps take their icon, name and size from the installed package; APK-only
 * apps take them from the file. Each row's button is tagged with the app id and stored, with the
 * package name, in the activity's btns and pkgnames maps keyed by app id. Every button shares one
 * OpenOrInstallBtnOnClickListener.
 */
package com.lantero.appchoiceness.adapater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.DownManagerActivity;
import com.lantero.appchoiceness.bean.DataHolder;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.listener.AppIconAndNameOnClickListener;
import com.lantero.appchoiceness.listener.OpenOrInstallBtnOnClickListener;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.TextUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public class DownedAppListAdapter extends BaseAdapter {
	
	private DownManagerActivity context;
	private DataHolder dHolder;
	private DownedAppRecord record;
	private long appid;
	private String packageName;
	/**
	 * Scratch flags rewritten on each bind; they describe only the row currently being built.
	 */
	private boolean isExist = false,isInstalled = false;
	private OpenOrInstallBtnOnClickListener listener;
	
	public DownedAppListAdapter(DownManagerActivity context){
		super();
		listener = new OpenOrInstallBtnOnClickListener(context);
		this.context = context;
		// Constructing the adapter replaces the activity's pkgnames map, so earlier entries are
		// dropped and getView refills it.
		context.pkgnames = new HashMap<Long,String>();
	}
	
		@Override
		public int getCount() {
			return context.records.size();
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
			// Reuse requires the recycled holder's flag to match the position. The progress bar,
			// size text and gold text are hidden once at inflation and are never stored in the
			// holder.
			if(convertView == null ||((DataHolder)convertView.getTag()).flag != position ){
				convertView = View.inflate(context, R.layout.recommend_item, null);//条目
				dHolder = new DataHolder();
				dHolder.iv_appIcon_item = (ImageView) convertView.findViewById(R.id.iv_appIcon_item);
			    convertView.findViewById(R.id.progressBar_item).setVisibility(View.GONE);
				dHolder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
				dHolder.tv_percentage_item = (TextView) convertView.findViewById(R.id.tv_percentage_item);
				convertView.findViewById(R.id.tv_size_item).setVisibility(View.GONE);
				dHolder.btn_item = (TextView) convertView.findViewById(R.id.btn_item);
				convertView.findViewById(R.id.tv_gold).setVisibility(View.GONE);
				dHolder.flag = position;
				convertView.setTag(dHolder);
			}else{
				dHolder = (DataHolder) convertView.getTag();
			}
				try {
						// 已完成下载管理器
						 record = context.records.get(position);
						 packageName = record.getPkgname();
						 appid = record.getAppid();
					// 下载过已安装 判断pkgname
						  isExist = FileUtil.checkApkFileIsExists(appid,context);
						  isInstalled = ApplicationUtil.checkAppIsInstalledByPkgname(context, packageName);
						  if(isExist == true && isInstalled == true){//apk有-true 已安装-true
							  	//apk存在 软件已安装(显示存在文件信息--大小 打开软件 删除菜单功能)-根据appid
							  	//版本频繁更新问题 再次下载apk存在 无论是否安装 因为本地标记 安装和打开操作不再是 install
							  	dHolder.btn_item.setText(context.getResources().getString(R.string.open));//打开
							  	dHolder.tv_percentage_item.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(context, packageName)));
							  	// When the stored APK's version exceeds the installed one, for
							  	// example 12 against 10, the label switches to install and the
							  	// size shown becomes the APK file's size instead of the installed
							  	// package's.
							  	if(FileUtil.getApkVersionFromAppid(appid,context) > ApplicationUtil.getAppVersionByPkgname(context, packageName)){
									dHolder.btn_item.setText(context.getResources().getString(R.string.install));//提示安装再次下载
									dHolder.tv_percentage_item.setText(TextUtil.getDataSize(FileUtil.getAPKSize(FileUtil.getApkPathFromAppId(appid))));
								}
							  	dHolder.iv_appIcon_item.setImageDrawable(ApplicationUtil.getAppDrawableByPackageName(context, packageName));
							  	dHolder.tv_title_item.setText(ApplicationUtil.getProgramNameByPackageName(context, packageName));
						  }else{
							  if(isExist == true && isInstalled == false){//apk有-true 没有安装 提示信息 删除操作项 打开相关文件
								  dHolder.btn_item.setText(context.getResources().getString(R.string.install));//提示用户安装
								  dHolder.iv_appIcon_item.setImageDrawable(FileUtil.getApkIconByAppid(appid,context));
								  dHolder.tv_title_item.setText(FileUtil.getAppNameByAppid(appid, context));
								  dHolder.tv_percentage_item.setText(TextUtil.getDataSize(FileUtil.getAPKSize(FileUtil.getApkPathFromAppId(appid))));
							  }else{//apk无-false 已安装 提示已安装 显示打开界面操作 不让移除记录除非手动删除
								  if(isExist == false && isInstalled == true){
									  dHolder.btn_item.setText(context.getResources().getString(R.string.open));
									  dHolder.iv_appIcon_item.setImageDrawable(ApplicationUtil.getAppDrawableByPackageName(context, packageName));
									  dHolder.tv_title_item.setText(ApplicationUtil.getProgramNameByPackageName(context, packageName));
									  dHolder.tv_percentage_item.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(context, packageName)));
								  }else{ //apk无-false 没有安装 记录最终被清除
										// With neither a file nor a package, only a console
										// message is printed, so the row keeps whatever label,
										// icon and title the view already had.
										System.out.println("没安装也不存在 没有这种情况 因为已经被过滤掉了");  
								  }
							  }
						  }
						  // Registration runs after the label is chosen, in all four cases.
						  dHolder.btn_item.setTag(appid);
						  context.btns.put(appid, dHolder.btn_item);
						  context.pkgnames.put(appid, packageName);
						  dHolder.btn_item.setOnClickListener(listener);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				convertView.setOnClickListener(new AppIconAndNameOnClickListener(context, appid));
				return convertView;
		  }
}
