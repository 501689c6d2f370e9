package com.lantero.appchoiceness.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.util.MyDownLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service only. Each start intent carries an int "flag": 1 starts or restarts the download
 * for an appid, 0 pauses it, and any other value or a missing flag does nothing.
 */
public class DownloadService extends Service{

	// 使用Map,key为一个app的appid，value为与其对应的下载类，用以实时更新每个任务的状态
	private static Map<Long, MyDownLoader> downloaders = new HashMap<Long, MyDownLoader>();
	ExecutorService pool = Executors.newFixedThreadPool(1);
	
	@Override 
	public IBinder onBind(Intent intent) {
		// Binding yields no binder, so the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings a null intent; it and a start without extras do nothing.
		Bundle bundle = intent == null ? null : intent.getExtras();
		int flag = bundle == null ? -1 : bundle.getInt("flag", -1);
		LogUtils.w("startcomment");
		if(flag==1){
			LogUtils.w("startcomment 1111111");
			 String urlstr=bundle.getString("url");  
			 LogUtils.i("url="+urlstr);
			 String localfile=bundle.getString("localfile");  
			 long appid=bundle.getLong("appid", -1);
			 
			 // One downloader per appid for the life of the process. A later request for the same
			 // appid reuses it and ignores its new url and localfile. A missing appid falls back
			 // to -1, so all such requests share one entry. A new downloader starts from an empty file.
			 MyDownLoader downloader = downloaders.get(appid);
	            if (downloader == null) {
	                new java.io.File(localfile).delete();
	                downloader = new MyDownLoader(this,
	                		urlstr,localfile, appid);
	                downloaders.put(appid, downloader);
	                LogUtils.i("newwwwwwwwwww");
	            }
	            else if (downloader.isDownloading()) {
	            	LogUtils.i("downloadinggggggggggggg");

	               // A task already running is paused before startDownload below, so a repeated
	               // request restarts it.
	               downloader.pause();
	            }
	            downloader.startDownload();
		}else if(flag==0){
			 bundle.getString("url");  
			 long appid=bundle.getLong("appid", -1);

	            if (downloaders.get(appid)!= null) {
	            	LogUtils.w("startcomment 0000000000");
	            	downloaders.get(appid).pause();                
	            }
			
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	

}
