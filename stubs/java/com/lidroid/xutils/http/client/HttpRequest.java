/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.http.client.HttpRequest（该库无仓库可取）。
 * 只保留应用用到的请求方法枚举。
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
