/*
 * 替代品：云知声离线语音合成 SDK 的 cn.yunzhisheng.tts.offline.basic.TTSFactory（无仓库可取）。
 * 返回一个不发声的占位合成器：init 回调 onInitFinish，play 回调 onPlayBegin、onPlayEnd，
 * stop 回调 onCancel。
 */
package cn.yunzhisheng.tts.offline.basic;

import android.content.Context;

import cn.yunzhisheng.tts.offline.TTSPlayerListener;

public class TTSFactory {

	public static ITTSControl createTTSControl(Context context, String appKey) {
		return new ITTSControl() {
			private TTSPlayerListener listener;

			@Override
			public void setTTSListener(TTSPlayerListener l) {
				listener = l;
			}

			@Override
			public void setStreamType(int streamType) {
			}

			@Override
			public void setVoiceSpeed(float speed) {
			}

			@Override
			public void setVoicePitch(float pitch) {
			}

			@Override
			public void init() {
				listener.onInitFinish();
			}

			@Override
			public void stop() {
				listener.onCancel();
			}

			@Override
			public void play(String text) {
				listener.onPlayBegin();
				listener.onPlayEnd();
			}

			@Override
			public void release() {
			}
		};
	}
}
