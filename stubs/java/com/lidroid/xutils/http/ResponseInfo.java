/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.http.ResponseInfo（该库无仓库可取）。
 * result：文本请求为响应正文，下载为目标文件。
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseInfo{result=" + result + "}";
	}
}
