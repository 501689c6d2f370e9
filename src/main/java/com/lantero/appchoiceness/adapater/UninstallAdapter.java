/*
 * Shows installed packages as rows with icon, name, size and an uninstall button, and opens the
 * system uninstall screen when that button is tapped. The tapped row's position goes into the
 * static POSITION field, which all instances share and which is -1 until the first tap. The
 * uninstall request starts on UninstallActivity for a result with request code 100. removeItem
 * drops an entry from the backing list.
 */
package com.lantero.appchoiceness.adapater;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.UninstallActivity;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.List;

public class UninstallAdapter extends BaseAdapter {

	private UninstallActivity context;
	private List<PackageInfo> list;
	/**
	 * Position of the last tapped uninstall button; being static, it outlives any one adapter
	 * instance.
	 */
	public static int POSITION  = -1;
	class UninstallHolder {
		ImageView iv_Icon;
		TextView tv_content, tv_uninstall, tv_title;
		/**
		 * Position the row was inflated for, used by getView to decide whether a recycled view can
		 * be reused.
		 */
		int flag; 
	}

	public UninstallAdapter(UninstallActivity context, List<PackageInfo> list) {
		this.context = context;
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
	//刷新list的方法
	public void removeItem(int position){
		
		list.remove(position);
	}
	/**
	 * 初始化数据
	 */
	public void setList(List<PackageInfo> list) {
		this.list = list;

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LogUtils.i("list size"+list.size());
		
		UninstallHolder holder = null;

		// A recycled view is reused only when it was built for this same position; otherwise a new
		// row is inflated and tagged with its holder.
		if(convertView!= null && ((UninstallHolder) convertView.getTag()).flag==position) {
			holder = (UninstallHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.uninstall_item, null);
			holder = new UninstallHolder();
			holder.flag = position;
			holder.iv_Icon = (ImageView) convertView.findViewById(R.id.iv_uninstall_item_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_uninstall_item_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_uninstall_item_percentage);
			holder.tv_uninstall = (TextView) convertView.findViewById(R.id.btn_uninstall_item_download);
			convertView.setTag(holder);
			
		}

		
		holder.tv_uninstall.setText("卸载");
		// The position is stored on the button and read back in onClick, so a tap acts on the row
		// last bound into this view.
		holder.tv_uninstall.setTag(position);
		PackageInfo pac = list.get(position);
		String packageName = pac.packageName;
		ApplicationUtil.getPackageSizeByPackageName(context, packageName);
		holder.tv_title.setText(ApplicationUtil.getProgramNameByPackageName(context, packageName));
		holder.tv_content.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(context, packageName)));
		holder.iv_Icon.setImageDrawable(pac.applicationInfo.loadIcon(context.getPackageManager()));
		
		holder.tv_uninstall.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				
				int position =  (Integer) v.getTag();

				// 给这个控件对应的程序，发送一个卸载的请求
				Intent intent = new Intent();
				// The package: scheme names the target for ACTION_DELETE; a package
				// com.example.app gives the URI package:com.example.app.
				Uri uri = Uri.parse("package:" + list.get(position).packageName);
				intent.setAction(Intent.ACTION_DELETE);
				intent.setData(uri);
				POSITION = position; 
				// Request code 100 marks this request in the result the activity receives.
				context.startActivityForResult(intent, 100);
				Intent it = new Intent();
				POSITION  = position;
				context.sendBroadcast(it);
			}
		});
			
		return convertView;
	}

}
