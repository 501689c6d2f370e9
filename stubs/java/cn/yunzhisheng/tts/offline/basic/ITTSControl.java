/*
 * 替代品：云知声离线语音合成 SDK 的 cn.yunzhisheng.tts.offline.basic.ITTSControl（无仓库可取）。
 */
package cn.yunzhisheng.tts.offline.basic;

import cn.yunzhisheng.tts.offline.TTSPlayerListener;

public interface ITTSControl {
	void setTTSListener(TTSPlayerListener listener);

	void setStreamType(int streamType);

	void setVoiceSpeed(float speed);

	void setVoicePitch(float pitch);

	void init();

	void stop();

	void play(String text);

	void release();
}
