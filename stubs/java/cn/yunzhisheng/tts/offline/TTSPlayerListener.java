/*
 * 替代品：云知声离线语音合成 SDK 的 cn.yunzhisheng.tts.offline.TTSPlayerListener（无仓库可取）。
 */
package cn.yunzhisheng.tts.offline;

import cn.yunzhisheng.tts.offline.common.USCError;

public interface TTSPlayerListener {
	void onPlayEnd();

	void onPlayBegin();

	void onInitFinish();

	void onError(USCError error);

	void onCancel();

	void onBuffer();
}
