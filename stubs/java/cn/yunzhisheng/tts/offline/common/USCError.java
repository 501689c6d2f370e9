/*
 * 替代品：云知声离线语音合成 SDK 的 cn.yunzhisheng.tts.offline.common.USCError（无仓库可取）。
 * 只作参数类型，占位用的合成器从不报错。
 */
package cn.yunzhisheng.tts.offline.common;

public class USCError {
}
