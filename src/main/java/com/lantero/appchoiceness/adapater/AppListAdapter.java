/*
 * Binds a list of Index entries to recommend_item rows and picks each app's button label (open,
 * install, pause, continue, wait or download) from the local APK file, the installed state and any
 * download task in BaseActivity.listTask. Each bound row registers its progress bar, button, size
 * text, progress text and gold text in the host activity's maps keyed by app id, so download code
 * elsewhere can update the row for that id. When no task exists yet, getView creates a
 * MultipleDownAsync, stores it in listTask with download state 0, and attaches the activity to it.
 * setList must run before the list is shown, because getCount and getView read mList directly.
 */
package com.lantero.appchoiceness.adapater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.bean.DataHolder;
import com.lantero.appchoiceness.bean.Index;
import com.lantero.appchoiceness.listener.AppIconAndNameOnClickListener;
import com.lantero.appchoiceness.listener.ItemBtnOnClickListener;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.MultipleDownAsync;
import com.lantero.appchoiceness.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	/**
	 * Host activity, which also owns the shared widget maps and the async field that getView
	 * writes to.
	 */
	private BaseActivity context;
	private List<Index> mList;
	/**
	 * Scratch fields that are overwritten on every getView call; they hold values for the row
	 * being bound, not state kept per row.
	 */
	private DataHolder dHolder;
	private Index appInfo;
	private ImageLoader imageloader;
	private long appid;
	private String packageName,apkpath;
	private ItemBtnOnClickListener itemBtnOnClickedListener;
	private AppIconAndNameOnClickListener appIconAndNameOnClickListener;
	
	private File tempapk;

public AppListAdapter(BaseActivity context){
	this.context = context;
	imageloader = ImageLoader.getInstance();
}

public void setList(List<Index> list){
	this.mList = list;
}

@Override
public int getCount() {
	return mList.size();
}

@Override
public Object getItem(int position) {
	return mList.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	// A recycled view is reused only when its holder was built for this same position. For
	// example, a view tagged with flag 3 offered for position 5 is discarded and a fresh row is
	// inflated, so each row instance stays tied to one position.
	if(convertView == null ||((DataHolder)convertView.getTag()).flag != position ){
		convertView = View.inflate(context, R.layout.recommend_item, null);//条目
		dHolder = new DataHolder();
		dHolder.iv_appIcon_item = (ImageView) convertView.findViewById(R.id.iv_appIcon_item);
	    dHolder.progressBar_item = (ProgressBar) convertView.findViewById(R.id.progressBar_item);
	    dHolder.progressBar_item.setProgress(0);
	    dHolder.progressBar_item.setMax(100);
		dHolder.tv_title_item = (TextView) convertView.findViewById(R.id.tv_title_item);
		dHolder.tv_percentage_item = (TextView) convertView.findViewById(R.id.tv_percentage_item);
		dHolder.tv_size_item = (TextView) convertView.findViewById(R.id.tv_size_item);
		dHolder.btn_item = (TextView) convertView.findViewById(R.id.btn_item);
		dHolder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
		dHolder.flag = position;
		convertView.setTag(dHolder);
	}else{
		dHolder = (DataHolder) convertView.getTag();
	}
	// The progress bar and byte-count text start hidden on every bind and are shown again only for
	// a running download below.
	dHolder.progressBar_item.setVisibility(View.GONE);
	dHolder.tv_size_item.setVisibility(View.GONE);
	appInfo = mList.get(position);
	ImageLoader.getInstance().displayImage(appInfo.getIconUri(), dHolder.iv_appIcon_item, ImageUtil.getOption(R.drawable.load));
	dHolder.tv_title_item.setText(appInfo.getAppName());
	dHolder.tv_percentage_item.setText(appInfo.getAppSize());

	// getId is parsed to a long that keys listTask, downstates, apksizes and every widget map; the
	// APK path is derived from it.
	appid = Long.valueOf(appInfo.getId());
	BaseActivity.apksizes.put(appid, appInfo.getAppSize());
	apkpath = FileUtil.getApkPathFromAppId(appid);
	// 准备按钮吧
	dHolder.btn_item.setTag(appid);
	// 加入集合统一管理
	context.pbs.put(appid, dHolder.progressBar_item);
	// A later bind for the same app id overwrites these entries, so the maps point at the most
	// recently bound widgets.
	context.btns.put(appid, dHolder.btn_item);
	context.scales.put(appid, dHolder.tv_percentage_item);
	context.process.put(appid, dHolder.tv_size_item);
	dHolder.btn_item.setOnClickListener(itemBtnOnClickedListener);
	// The gold text shows the reward prefixed with TextUtil.ADD_STR only when it is nonzero, and
	// is hidden again if the downapklog preferences mark this app id as already downloaded.
	if(Integer.valueOf(appInfo.getGold()) == 0){
		dHolder.tv_gold.setVisibility(View.GONE);
	}else{
		dHolder.tv_gold.setText(TextUtil.ADD_STR + Integer.valueOf(appInfo.getGold()));
	}
	if(context.getSharedPreferences("downapklog", Context.MODE_PRIVATE).getBoolean(String.valueOf(appid), false) ){
		dHolder.tv_gold.setVisibility(View.GONE);
	}
	context.glods.put(appid, dHolder.tv_gold);
	// An existing APK file takes priority over any task: the package name is read from the file,
	// and the button offers open if that package is installed, otherwise install.
	if(FileUtil.checkApkFileIsExists(appid,context)){//直接打开安装还是？？
		packageName = FileUtil.getPkgnameFromParseAPK(apkpath, context);
		dHolder.btn_item.setText(context.getResources().getString(ApplicationUtil.checkAppIsInstalledByPkgname(context, packageName)?R.string.open:R.string.install));
	}else{//列表中是否存在下载任务
		if(BaseActivity.listTask.get(appid) != null){
			context.async = BaseActivity.listTask.get(appid);
			context.async.setContext(context);
			// The bar value comes from the task's current and total sizes via formatInt, even
			// while the bar stays hidden.
			dHolder.progressBar_item.setProgress(TextUtil.formatInt(context.async.getCurSize(), context.async.getLength()));//进度条
			if(context.async.isDowning()){//在下在停顿
				dHolder.tv_percentage_item.setText(TextUtil.formatIntScale(context.async.getCurSize(), context.async.getLength(), 0));
				dHolder.tv_size_item.setVisibility(View.VISIBLE);//进度条状态栏
				dHolder.tv_gold.setVisibility(View.GONE);
				dHolder.progressBar_item.setVisibility(View.VISIBLE);//进度条
				dHolder.tv_size_item.setText(TextUtil.getDataSize(context.async.getCurSize()) +File.separator+ TextUtil.getDataSize(context.async.getLength()));//追加信息
				if(context.async.isPaused()){//停顿
					dHolder.btn_item.setText(context.getResources().getString(R.string.continu));//显示按钮 继续
				}else{
					dHolder.btn_item.setText(context.getResources().getString(R.string.pause));
				}	
			}else {//1指点击过但没有真正收尾的动作或者资源不允许或者网络不好
					// A stopped task whose file now exists offers install; otherwise a downstates
					// value of 1 shows wait and any other value shows download.
					if(FileUtil.checkApkFileIsExists(appid,context)){
						dHolder.btn_item.setText(context.getResources().getString(R.string.install));
						packageName = FileUtil.getPkgnameFromParseAPK(apkpath, context);
						dHolder.tv_gold.setVisibility(View.GONE);
					}else{
						if(1 == BaseActivity.downstates.get(appid)){
							dHolder.btn_item.setText(context.getResources().getString(R.string.wait));
						}else{
							dHolder.btn_item.setText(context.getResources().getString(R.string.down));
						}
					}
			}
				}else{//对于原始状态的条目列表 第一次加载 新建任务
			  try {
				  // A new task starts at offset 0 with ACTION_DOWN, the gold reward and the
				  // version; a non-numeric gold value or a bad download URI is only logged, and no
				  // task is stored.
				  context.async = new MultipleDownAsync(new URL(appInfo.getDownUri()),apkpath,0L,appid,context,Constant.ACTION_DOWN,Integer.valueOf(appInfo.getGold()),appInfo.getVersion());
				  BaseActivity.listTask.put(appid, context.async);//入库列表
				  dHolder.btn_item.setText(context.getResources().getString(R.string.down));//1装入集合把它当做任务一样执行和绑定context
				  BaseActivity.downstates.put(appid, 0);
				  context.async.setAppName(appInfo.getAppName());
				  context.async.setIconUri(appInfo.getIconUri());
				} catch (NumberFormatException e) {
				e.printStackTrace();
				} catch (MalformedURLException e) {
				e.printStackTrace();
				}
		}
	}
	
	// context.async holds whichever task was last set in this or an earlier bind; the activity is
	// added to that task's list only once, checked through isContains.
	if(context.async != null){
		if( !context.async.isContains(context)){ //从底层DOWNloader管理器中执行的添加显示管理器  此次添加
			context.async.addAppListContext(context);//新下载任务或者安装完毕的 打开 关联上当前管理器
		}
	}
		// Fresh listeners bound to this row's app id replace the ones set earlier, for both the
		// button and the whole row.
		itemBtnOnClickedListener = new ItemBtnOnClickListener(context,appid);
		dHolder.btn_item.setOnClickListener(itemBtnOnClickedListener);
		appIconAndNameOnClickListener = new AppIconAndNameOnClickListener(context,appid);
		convertView.setOnClickListener(appIconAndNameOnClickListener);//设置单项监听器
		dHolder.tv_gold.setVisibility(View.GONE);
	return convertView;
}
}
