/*
 * Lists downloaded app records as update rows, each showing an installed package's icon, name and
 * size, all looked up by package name. Call one of the setList overloads before the adapter is
 * shown, because getCount and getView read the list directly. For each row it binds, getView files
 * the row's progress bar, button, percentage, size and gold views in the activity's pbs, btns,
 * scales, process and glods collections under the record's appid, so code holding only an appid
 * can reach that row's widgets.
 */
package com.lantero.appchoiceness.adapater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.bean.DataHolder;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.listener.ItemBtnOnClickListener;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.List;
import java.util.Map;

public class MyUpdateAdapter extends BaseAdapter {

	private List<DownedAppRecord>list;
	/**
	 * Scratch fields that each getView call overwrites with the record, holder and appid of the
	 * row it is binding; they hold no per-row state.
	 */
	private DownedAppRecord down;
	private DataHolder dHolder;
	private View.OnClickListener listener;
	private BaseActivity context;
	private String phone;
	private int s=0;
	
	private Map<Long, String>urlMap;
	private long appid;
	public MyUpdateAdapter(BaseActivity context, String phone) {
		this.context = context;
		this.phone = phone;
		listener = new ItemBtnOnClickListener(context);
	}
	
	public void setList(List<DownedAppRecord>list){
		this.list = list;
		LogUtils.i("size "+list.size());
	}
	
	/**
	 * Same as the one-argument form, but also keeps the appid-keyed string map; the log line
	 * prints the whole map, not its size.
	 */
	public void setList(List<DownedAppRecord>list, Map<Long, String>urlMap){
		this.list = list;
		this.urlMap = urlMap;
		LogUtils.i("size "+list.size()+" sss "+ urlMap);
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

		// A recycled view is reused only if it was inflated for this same position; for any other
		// position a fresh row is inflated, so a holder never mixes widgets between rows.
		if (convertView != null && ((DataHolder) convertView.getTag()).flag==position) {
			
			dHolder = (DataHolder) convertView.getTag();
		} else {
			
			convertView = View.inflate(context, R.layout.recommend_item, null);
		
			dHolder = new DataHolder();

			dHolder.iv_appIcon_item = (ImageView) convertView.findViewById(R.id.iv_appIcon_item);
			dHolder.progressBar_item = (ProgressBar) convertView.findViewById(R.id.progressBar_item);
			dHolder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
			dHolder.tv_percentage_item = (TextView) convertView.findViewById(R.id.tv_percentage_item);
			dHolder.tv_size_item = (TextView) convertView.findViewById(R.id.tv_size_item);
			// The size and gold views start hidden, and the button gets its update label once,
			// when the row is built.
			dHolder.tv_size_item.setVisibility(View.GONE);
			dHolder.btn_item = (TextView) convertView.findViewById(R.id.btn_item);
			dHolder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
			dHolder.tv_gold.setVisibility(View.GONE);
			dHolder.flag = position;
			dHolder.btn_item.setText(context.getResources().getString(R.string.update));//设置成可更新的UI
			convertView.setTag(dHolder);
		}
		
		// Every bind hides the progress bar and makes the button not clickable, so a reused row
		// starts idle whatever it showed before.
		dHolder.progressBar_item.setVisibility(View.GONE);
		dHolder.btn_item.setClickable(false);
		
		down = list.get(position);
		
		dHolder.iv_appIcon_item.setImageDrawable(ApplicationUtil.getAppDrawableByPackageName(
				context, down.getPkgname()));
		dHolder.tv_title_item.setText(ApplicationUtil.getProgramNameByPackageName(context, 
				down.getPkgname()));
		// The percentage view shows the installed package size from TextUtil.getDataSize, not a
		// download percentage.
		dHolder.tv_percentage_item.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(
				context, down.getPkgname())));
		appid = down.getAppid();
		// With appid as the button's tag, a click handler can tell which record the row belongs
		// to.
		dHolder.btn_item.setTag(appid);
		context.pbs.put(appid, dHolder.progressBar_item);//把他们通过appid来关联，方便查找
		context.btns.put(appid, dHolder.btn_item);
		context.scales.put(appid, dHolder.tv_percentage_item);
		context.process.put(appid, dHolder.tv_size_item);
		context.glods.put(appid, dHolder.tv_gold);
		
		dHolder.iv_appIcon_item.setImageDrawable(ApplicationUtil.getAppDrawableByPackageName(
				context, down.getPkgname()));
		dHolder.tv_title_item.setText(ApplicationUtil.getProgramNameByPackageName(context, 
				down.getPkgname()));
		dHolder.tv_percentage_item.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(
				context, down.getPkgname())));

		appid = down.getAppid();
		dHolder.btn_item.setTag(appid);
		context.pbs.put(appid, dHolder.progressBar_item);//把他们通过appid来关联，方便查找
		context.btns.put(appid, dHolder.btn_item);
		context.scales.put(appid, dHolder.tv_percentage_item);
		context.process.put(appid, dHolder.tv_size_item);
		context.glods.put(appid, dHolder.tv_gold);

		return convertView;
	}

}
