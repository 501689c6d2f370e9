/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.http.RequestParams（该库无仓库可取）。
 * 请求体参数：只有字符串时按表单编码发送，含文件时按 multipart/form-data 发送（见 HttpHandler）。
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}
}
