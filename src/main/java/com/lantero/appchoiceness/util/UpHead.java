/*
 * Uploads one file as a single multipart/form-data part named avatar_file, with a fixed boundary.
 * All of the work happens in the constructor, which blocks, so it must run off the main thread.
 * Failures are only printed; the connection is closed and the dialog dismissed either way.
 */
package com.lantero.appchoiceness.util;

import android.app.AlertDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传头像 (multipart, 字段 avatar_file), 在后台线程中调用; 结束后关闭对话框
 */
public class UpHead {
	private static final String BOUNDARY = "----UpHeadBoundary";

	public UpHead(String uploadUrl, String fileName, AlertDialog progressDialog) {
		HttpURLConnection conn = null;
		try {
			File file = new File(fileName);
			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The part opens with "--" plus the boundary, and the body closes with the boundary
			// followed by "--". The raw file bytes go between the blank line after the headers and
			// the closing boundary.
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"avatar_file\"; filename=\""
					+ file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			out.close();
			// getInputStream sends the request and waits for the reply; the reply body is read to
			// its end and discarded.
			InputStream response = conn.getInputStream();
			while (response.read(buffer) != -1) {
			}
			response.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
