/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.HttpUtils（该库无仓库可取）。
 * 按本应用的调用重写：请求在共享的小线程池里用 HttpURLConnection 执行（见 http.HttpHandler），
 * 回调都回到主线程。连接走 JVM 的代理设置，URL 原样使用。
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3,
			10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	private final int timeout;

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** 线程池为所有 HttpUtils 共用，只会调大 */
	public HttpUtils configRequestThreadPoolSize(int size) {
		synchronized (EXECUTOR) {
			if (size > EXECUTOR.getMaximumPoolSize()) {
				EXECUTOR.setMaximumPoolSize(size);
				EXECUTOR.setCorePoolSize(size);
			}
		}
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params,
				timeout, null, false, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	/** autoRename 不起作用：文件总是保存在 target */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>("GET", url, null,
				timeout, target, autoResume, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
