/*
 * Umeng update callback. When an update is reported it shows Umeng's update dialog. When none is
 * found it shows an up-to-date toast, but only if isShow was set.
 */
package com.lantero.appchoiceness.listener;

import android.content.Context;

import com.lantero.appchoiceness.util.TextUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * @ClassName MyUpdateListener
 * @Description  用于更新
 */
public class MyUpdateListener implements UmengUpdateListener{
	private Context context;
	/**
	 * When false, a no-update result gives no feedback. Status values other than 0 and 1 are
	 * ignored by the switch.
	 */
	private boolean isShow;
	
	public MyUpdateListener(Context context,boolean isShow) {
		this.context=context;
		this.isShow=isShow;
	}

	@Override
	public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		switch (updateStatus) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(context, updateInfo);
			break;
		case 1: // has no update
			if(isShow){//手动更新操作的需要显示
				TextUtil.showCustomToast(context, "已经是最新版本了");
			}
			break;
		}
	}

}
