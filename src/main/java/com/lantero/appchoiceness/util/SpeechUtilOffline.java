/*
 * Wraps an offline text-to-speech engine as one shared instance. The first `getInstance` builds it
 * on the application context, sets stream, speed and pitch, and initializes it. Later calls reuse
 * it. `play`, `stop` and `release` pass straight to the engine, and the listener callbacks only
 * log.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import cn.yunzhisheng.tts.offline.TTSPlayerListener;
import cn.yunzhisheng.tts.offline.basic.ITTSControl;
import cn.yunzhisheng.tts.offline.basic.TTSFactory;
import cn.yunzhisheng.tts.offline.common.USCError;

import com.lantero.appchoiceness.bean.UserInfoSp;

/**
 * 语音合成设置工具类
 */
public class SpeechUtilOffline implements TTSPlayerListener {

	public static SpeechUtilOffline instance;
	public static final String appKey = "_appKey_";
	public static final String secret = "_secret_";
	private UserInfoSp userInfoSp;
	/**
	 * 语音合成控制接口
	 */
	private ITTSControl mTTSPlayer;

	/**
	 * 上下文
	 */
	private Context context;

	private SpeechUtilOffline(Context context) {
		this.context = context;
		this.userInfoSp = UserInfoSp.getInstance(this.context);
		init();
	}

	public static SpeechUtilOffline getInstance(Context context) {
		if (instance == null) {
			// The application context is used so the cached instance doesn't hold on to the
			// caller's activity.
			instance = new SpeechUtilOffline(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 初始化语音合成控制接口
	 */
	private void init() {
		mTTSPlayer = TTSFactory.createTTSControl(context, "_appKey_");
		// The listener and audio settings are set before `init()`, so `onInitFinish` and errors
		// during setup reach this class.
		mTTSPlayer.setTTSListener(this);
		mTTSPlayer.setStreamType(AudioManager.STREAM_MUSIC);
		mTTSPlayer.setVoiceSpeed(2.5f);
		mTTSPlayer.setVoicePitch(1.1f);
		mTTSPlayer.init();
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		mTTSPlayer.stop();
	}

	/**
	 * 播放
	 */
	public void play(String content) {
		boolean need = true;
		if (need) {
			mTTSPlayer.play(content);
		} else {
			mTTSPlayer.play("");
		}
	}

	public void release() {
		mTTSPlayer.release();
	}

	/**
	 * Every callback only logs under the tag "msg". `onError` logs without the details in the
	 * `USCError`.
	 */
	@Override
	public void onPlayEnd() {
		Log.i("msg", "onPlayEnd");
	}

	@Override
	public void onPlayBegin() {
		Log.i("msg", "onPlayBegin");
	}

	@Override
	public void onInitFinish() {
		Log.i("msg", "onInitFinish");
	}

	@Override
	public void onError(USCError usc) {
		Log.i("msg", "onError");
	}

	@Override
	public void onCancel() {
		Log.i("msg", "onCancel");
	}

	@Override
	public void onBuffer() {
		Log.i("msg", "onBuffer");
	}

}
