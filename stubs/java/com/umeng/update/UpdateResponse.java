/*
 * 替代品：友盟自动更新 SDK 的 com.umeng.update.UpdateResponse（无仓库可取）。
 * 只作参数类型。
 */
package com.umeng.update;

public class UpdateResponse {
}
