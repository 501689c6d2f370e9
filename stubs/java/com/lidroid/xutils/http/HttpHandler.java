/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.http.HttpHandler（该库无仓库可取）。
 * 一次请求或下载（由 HttpUtils 创建并放进线程池），基于 HttpURLConnection；
 * 回调经 Handler 投递到主线程；cancel() 中断传输并回调 onCancelled。
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHandler<T> implements Runnable {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile HttpURLConnection conn;
	private volatile boolean cancelled;
	private volatile boolean finished;

	/** target 为 null 时是普通请求（结果为正文字符串），否则下载到 target */
	public HttpHandler(String method, String url, RequestParams params, int timeout,
			String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void cancel() {
		if (cancelled || finished) {
			return;
		}
		cancelled = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onStart();
				}
			}
		});
		try {
			final T result = (T) (target == null ? request() : download());
			finish(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		} catch (HttpException e) {
			fail(e);
		} catch (IOException e) {
			fail(new HttpException(0, e.getMessage() == null ? e.toString() : e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail(final HttpException e) {
		finish(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	/** 把请求的结束（成功或失败）投递到主线程；已取消则不投递 */
	private void finish(Runnable end) {
		if (cancelled) {
			return;
		}
		finished = true;
		main.post(end);
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method);
		conn = c;
		return c;
	}

	/** 非 2xx 状态一律当作失败 */
	private int check(HttpURLConnection c) throws IOException, HttpException {
		int code = c.getResponseCode();
		if (code < 200 || code > 299) {
			String msg = c.getResponseMessage();
			throw new HttpException(code, "HTTP " + code + (msg == null ? "" : " " + msg));
		}
		return code;
	}

	private String request() throws IOException, HttpException {
		HttpURLConnection c = open();
		if (params != null && "POST".equals(method)) {
			writeBody(c);
		}
		check(c);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), charset(c.getContentType()));
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	/** 只有字符串参数：表单编码；含文件：multipart/form-data */
	private void writeBody(HttpURLConnection c) throws IOException {
		c.setDoOutput(true);
		boolean multipart = false;
		for (Object value : params.values) {
			multipart |= value instanceof File;
		}
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.names.size(); i++) {
				Object value = params.values.get(i);
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(params.names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : (String) value, "UTF-8"));
			}
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = c.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream os = c.getOutputStream();
		for (int i = 0; i < params.names.size(); i++) {
			Object value = params.values.get(i);
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"")
					.append(params.names.get(i)).append('"');
			if (value instanceof File) {
				head.append("; filename=\"").append(((File) value).getName())
						.append("\"\r\nContent-Type: application/octet-stream");
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8");
			}
			os.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (value instanceof File) {
				InputStream in = new FileInputStream((File) value);
				try {
					copy(in, os);
				} finally {
					in.close();
				}
			} else if (value != null) {
				os.write(((String) value).getBytes("UTF-8"));
			}
			os.write("\r\n".getBytes("UTF-8"));
		}
		os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		os.close();
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while (!cancelled && (n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** 断点续传：已有部分文件时发 Range，206 追加写，200 从头写 */
	private File download() throws IOException, HttpException {
		File file = new File(target);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		long start = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection c = open();
		if (start > 0) {
			c.setRequestProperty("Range", "bytes=" + start + "-");
		}
		if (check(c) != HttpURLConnection.HTTP_PARTIAL) {
			start = 0;
		}
		long length = c.getContentLength();
		long total = length < 0 ? -1 : start + length;
		long current = start;
		long last = 0;
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(file, start > 0);
		try {
			byte[] buf = new byte[8192];
			int n;
			while (!cancelled && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - last >= 200) {
					last = now;
					loading(total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		if (cancelled) {
			return null;
		}
		loading(total, current);
		return file;
	}

	private void loading(final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onLoading(total, current, false);
				}
			}
		});
	}
}
