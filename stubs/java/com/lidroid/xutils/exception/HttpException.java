/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.exception.HttpException（该库无仓库可取）。
 * 按本应用的调用写成：受检异常，带 HTTP 状态码（网络错误时为 0），getMessage() 不为 null。
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg == null ? String.valueOf(exceptionCode) : msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
