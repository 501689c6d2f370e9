/*
 * Gives a one-screen panel for mobile data, Wi-Fi, ringer mute, ringer vibration, call and ring
 * volume, and screen brightness, and keeps the last chosen value of each in the "quickset"
 * preferences. On start, initData reads every stored value and reapplies it to the system through
 * the same setters that clicks use, so the stored preferences, not the device's live state, decide
 * what each toggle flips to. Each setter changes the system, swaps the row's icon and commits
 * through the one shared editor. Seek bars apply their value while dragging (the bell bar only on
 * release) and store it on release.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lantero.appchoiceness.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class QuickSetActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Preferences named "quickset" and one editor on them, both opened in onCreate and shared by
	 * every setter and seek-bar listener; each write is followed by commit, so values are stored
	 * at once.
	 */
	private SharedPreferences sp;
	private ImageButton ib_return;
	private SeekBar sb_callvolume;
	private SeekBar sb_bellvolume;
	private SeekBar sb_brightness;
	private LinearLayout bt_GPRS;
	private LinearLayout bt_WIFI;
	private LinearLayout bt_mute;
	private LinearLayout bt_vibration;
	private WifiManager wifiManager;
	private AudioManager audio;
	private ConnectivityManager mCM;
	/**
	 * Last progress of each seek bar, updated in onProgressChanged and written to preferences only
	 * in onStopTrackingTouch.
	 */
	private int int_callvolume;//呼叫音量
	private int int_bellvolume;//铃声音量
	private int int_brightness;//0-255
	private android.content.SharedPreferences.Editor ed;
	private ImageView iv_gprs;
	private ImageView iv_mute;
	private ImageView iv_vibration;
	private ImageView iv_wifi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quickset);
		activities.add(this);
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);  
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		sp=getSharedPreferences("quickset", MODE_PRIVATE);
		ed = sp.edit();
		// The editor must exist before initView and initData, and the views and listeners must
		// exist before initData runs, since initData calls setProgress and setters that change
		// icons.
		initView();
		initData();
	}
	private void initView() {
		iv_gprs = (ImageView) findViewById(R.id.iv_quick_gprs);
		iv_wifi = (ImageView) findViewById(R.id.iv_quick_wifi);
		iv_mute = (ImageView) findViewById(R.id.iv_quick_mute);
		iv_vibration = (ImageView) findViewById(R.id.iv_quick_vibration);
		ib_return = (ImageButton) findViewById(R.id.quick_with_back);
		
		ib_return.setOnClickListener(this);
		
		bt_GPRS = (LinearLayout) findViewById(R.id.activity_quickset_gprs);
		bt_GPRS.setOnClickListener(this);
		
		bt_WIFI = (LinearLayout) findViewById(R.id.activity_quickset_wifi);
		bt_WIFI.setOnClickListener(this);
		
		bt_mute = (LinearLayout) findViewById(R.id.activity_quickset_mute);
		bt_mute.setOnClickListener(this);
		
		bt_vibration = (LinearLayout) findViewById(R.id.activity_quickset_vibration);
		bt_vibration.setOnClickListener(this);

		
		sb_callvolume = (SeekBar) findViewById(R.id.activity_quickset_callvolume_seekbar);
		// Progress 0–100 is a percentage of the voice-call stream's maximum; see setCallVoice.
		sb_callvolume.setMax(100);
		sb_callvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				//保存到sp中
				ed.putInt("callvolume", int_callvolume);
				ed.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Applied on every progress change, including the setProgress in initData when the
				// progress actually changes, so restoring the stored value also restores the call
				// volume.
				setCallVoice(seekBar.getProgress());//改变呼叫音量
				int_callvolume=seekBar.getProgress();//此时保存值，所有东西搞定后通过监听条拖动事件保存值
			}
		});
		
		
		sb_bellvolume = (SeekBar) findViewById(R.id.activity_quickset_bellvolume_seekbar);
		sb_bellvolume.setMax(100);
		sb_bellvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Ring-type volumes change only when the drag ends; initData's setProgress only
				// updates int_bellvolume, so the stored bell volume is not pushed back to the
				// streams on start.
				setBell(seekBar.getProgress());
				//保存到sp中
				ed.putInt("bellvolume", int_bellvolume);
				ed.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int_bellvolume=seekBar.getProgress();
			}
		});
		
		sb_brightness = (SeekBar) findViewById(R.id.activity_quickset_brightness_seekbar);
		// Max 255 matches the 0–255 range written to Settings.System.SCREEN_BRIGHTNESS by
		// setScreenBrightness.
		sb_brightness.setMax(255);
		sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//保存到sp中
				ed.putInt("brightness", int_brightness);
				ed.commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setScreenBrightness(seekBar.getProgress());
				int_brightness=seekBar.getProgress();
			}
		});
	}
	private void initData() {
		//初始化开关和拖动条
		boolean gprsflag = sp.getBoolean("isopengprs", false);//首先初始化是否开启手机数据
		// Defaults when nothing is stored: data off, Wi-Fi on, both volumes 100, not muted,
		// brightness 155; each value is reapplied to the system here, not just shown.
		toggleMobileData(this,gprsflag);
		boolean wififlag=sp.getBoolean("isopenwifi", true);//首先初始化是否开启wifi
		setWifiEnabled(wififlag);
		
		int i_callvolume=sp.getInt("callvolume", 100);
		sb_callvolume.setProgress(i_callvolume);
		
		int i_bellvolume=sp.getInt("bellvolume", 100);
		sb_bellvolume.setProgress(i_bellvolume);
		
		boolean muteflag=sp.getBoolean("ismute", false);
		// Mute is applied before vibration because setVibtation(0) reads the just-committed
		// "ismute" value to choose between silent and normal ringer mode.
		setMute(muteflag);
		//----------------------振动逻辑----------------------------------
		if (muteflag) {
			// With mute stored and no vibration value, flag 2 reaches the default branch of
			// setVibtation, so the silent mode set by setMute stays and 2 is stored.
			int vibrationflag=sp.getInt("isvibtation", 2);
			setVibtation(vibrationflag);
		}else{
			int vibrationflag=sp.getInt("isvibtation", 0);//默认关闭振动
			setVibtation(vibrationflag);
		}
		
		int i_brightness=sp.getInt("brightness", 155);
		sb_brightness.setProgress(i_brightness);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.quick_with_back:
				finish();
				break;
			/*打开或者关闭gprs*/
			case R.id.activity_quickset_gprs:
				// Toggles read the stored flag rather than the live device state and pass its
				// negation, e.g. stored false becomes true and turns data on.
				boolean gprsflag = sp.getBoolean("isopengprs", false);
				gprsflag=gprsflag?false:true;
				toggleMobileData(this,gprsflag);
				break;
			/*打开或者关闭wifi*/
			case R.id.activity_quickset_wifi:
				boolean wififlag=sp.getBoolean("isopenwifi", true);
				wififlag=wififlag?false:true;
				setWifiEnabled(wififlag);
				break;
				/*切换静音*/
			case R.id.activity_quickset_mute:
				boolean muteflag=sp.getBoolean("ismute", false);
				muteflag=muteflag?false:true;
				setMute(muteflag);
				break;
			case R.id.activity_quickset_vibration:
				// Any value other than 1, including a stored 2, switches to vibrate; 1 switches
				// back to 0.
				int vibrationflag=sp.getInt("isvibtation", 0);
				if (vibrationflag!=1) {
					vibrationflag=1;//振动模式
				}else{
					vibrationflag=0;//普通模式
				}
				setVibtation(vibrationflag);
				break;
			default:
				break;
		}
	}
	
	
	
	
	
	private void setWifiEnabled(Boolean flag){//true是打开，false是关闭
		// The flag is stored whatever setWifiEnabled returns, so the icon and preference follow
		// the request.
		ed.putBoolean("isopenwifi", flag);
		wifiManager.setWifiEnabled(flag);
		
		if(flag){
			iv_wifi.setBackgroundResource(R.drawable.quick_wifi_open);
		} else {
			iv_wifi.setBackgroundResource(R.drawable.quick_wifi_close);
		}
		
		ed.commit();
	}
	
	private void toggleMobileData(Context context, boolean enabled) {//true是打开，false是关闭
		// The icon changes before the reflective call and stays changed if it throws, while the
		// preference is written only after invoke succeeds; on failure the stored flag is
		// unchanged, so the next click asks for the same state again.
		if(enabled){
			iv_gprs.setBackgroundResource(R.drawable.quick_gprs_open);
		} else {
			iv_gprs.setBackgroundResource(R.drawable.quick_gprs_close);
		}
	    
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    Class<?> conMgrClass = null; // ConnectivityManager类
	    Field iConMgrField = null; // ConnectivityManager类中的字段
	    Object iConMgr = null; // IConnectivityManager类的引用
	    Class<?> iConMgrClass = null; // IConnectivityManager类
	    Method setMobileDataEnabledMethod = null; // setMobileDataEnabled方法
	// Reaches the manager's private mService object and calls its setMobileDataEnabled(boolean) by
	// reflection; a missing field or method, refused access or an exception from invoke lands in
	// the catch and is only printed.
	try {
	        // 取得ConnectivityManager类
	        conMgrClass = Class.forName(conMgr.getClass().getName());
	        // 取得ConnectivityManager类中的对象mService
	        iConMgrField = conMgrClass.getDeclaredField("mService");
	        // 设置mService可访问
	        iConMgrField.setAccessible(true);
	        // 取得mService的实例化类IConnectivityManager
	        iConMgr = iConMgrField.get(conMgr);
	        // 取得IConnectivityManager类
	        iConMgrClass = Class.forName(iConMgr.getClass().getName());
	        // 取得IConnectivityManager类中的setMobileDataEnabled(boolean)方法
	        setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	        // 设置setMobileDataEnabled方法可访问
	        setMobileDataEnabledMethod.setAccessible(true);
	        // 调用setMobileDataEnabled方法
	        setMobileDataEnabledMethod.invoke(iConMgr, enabled);
	        ed.putBoolean("isopengprs", enabled);
	        ed.commit();
	   } catch (Exception e) {
	        e.printStackTrace();
	   }
	}

	private void setMute(Boolean flag) {//flag为true则设置为静音，flag为false则设置为非静音
		if(flag){
			// When the bar is not already at 0, this fires its onProgressChanged, which updates
			// int_bellvolume but neither stores it nor changes stream volumes.
			sb_bellvolume.setProgress(0);
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			iv_mute.setBackgroundResource(R.drawable.quick_mute_open);
		}else{
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);   // 设置音量模式为普通模式
			// Unmuting sets the ring stream to a fixed index of 10, not to the stored bell volume.
			audio.setStreamVolume (AudioManager.STREAM_RING, 10, 0);
			iv_mute.setBackgroundResource(R.drawable.quick_mute_close);
			
		}
		ed.putBoolean("ismute", flag);
		ed.commit();
	}
	private void setVibtation(int flag){//0：关闭振动，1：触发振动
		switch (flag) {
		case 0:
			// Leaving vibrate mode restores silent or normal according to the stored mute flag; a
			// ringer in any other mode is left alone.
			if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				audio.setRingerMode(sp.getBoolean("ismute", false) ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
			}
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			iv_vibration.setBackgroundResource(R.drawable.quick_vibration_close);
			break;
		case 1:
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			iv_vibration.setBackgroundResource(R.drawable.quick_vibration_open);
			break;
			default:
				break;
		}
		// The flag is stored even for values other than 0 and 1, which change nothing on the
		// device.
		ed.putInt("isvibtation", flag);
		ed.commit();
	}

	private void setScreenBrightness(int num) {
	    // Writes the raw progress value to the system setting; no clamping happens here.
	    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, num);
	}
	public void setCallVoice(int volume) {//0~100
	    // Scales the 0–100 progress to the stream's index with integer math: max 5 and progress 50
	    // give 5*50/100 = 2, and any progress under 20 gives 0.
	    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * volume / 100, 0);
	}
	public void setBell(int volume) {
		Log.i("quicklog", "进度条的值："+volume);
		float tempvolume=(float)volume;
		int smax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		int rmax = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		int mmax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int amax = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		// Each stream gets the same fraction of its own maximum, truncated: progress 50 with a
		// ring maximum of 7 gives (int)(7*0.5) = 3.
		int s= (int) (smax*(tempvolume/100));
		int r= (int) (rmax*(tempvolume/100));
		int m= (int) (mmax*(tempvolume/100));
		int a= (int) (amax*(tempvolume/100));
	    audio.setStreamVolume(AudioManager.STREAM_RING, r, 0);
	    audio.setStreamVolume(AudioManager.STREAM_SYSTEM, s, 0);
	    audio.setStreamVolume(AudioManager.STREAM_MUSIC, m, 0);
	    audio.setStreamVolume(AudioManager.STREAM_ALARM, a, 0);
	}
}
