/*
 * Serializable report data: a remark, a time, photo paths, an audio recording's path and length, a
 * server URL string and an upload state. The constructors fill different subsets of fields. The
 * two parse methods turn the path list into one string joined by TextUtil.DOUHAO_STR and back
 * again.
 */
package com.lantero.appchoiceness.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lantero.appchoiceness.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 一个SOS提交上报的类
 */
public class Record implements  Serializable{

	private String id;
	private String remark;// 备注
	private String time;// 时间
	private String urls;//后端服务器返回的url值
	private ArrayList<String> list;// 照片的路径
	private int recorderTime; //录音时间
	private int uploadstate;//SOS当前上报状态
	private String recorderFilePath; //录音文件路径
	private String	oldpic;

	public Record(){}

	/**
	 * Leaves id, urls, uploadstate and oldpic unset, and stores the given list reference without
	 * copying it.
	 */
	public Record(String remark, String time, ArrayList<String> list,int recorderTime,String recorderFilePath) {
		super();
		this.remark = remark;
		this.time = time;
		this.list = list;
		this.recorderTime = recorderTime;
		this.recorderFilePath = recorderFilePath;
	}
	public Record(String id,String remark, String time, ArrayList<String> list,int recorderTime,String recorderFilePath) {
		super();
		this.id = id;
		this.remark = remark;
		this.time = time;
		this.list = list;
		this.recorderTime = recorderTime;
		this.recorderFilePath = recorderFilePath;
	}
	public Record(String id,String remark, String time, ArrayList<String> list,
			ArrayList<Bitmap> bm, String oldpic) {
		super();
		this.id = id;
		this.remark = remark;
		this.time = time;
		this.list = list;
		this.oldpic = oldpic;
	}

	public int getUploadstate() {
		return uploadstate;
	}

	public void setUploadstate(int uploadstate) {
		this.uploadstate = uploadstate;
	}

	public String getRecorderFilePath() {
		return recorderFilePath;
	}

	public void setRecorderFilePath(String recorderFilePath) {
		this.recorderFilePath = recorderFilePath;
	}

	public int getRecorderTime() {
		return recorderTime;
	}

	public void setRecorderTime(int recorderTime) {
		this.recorderTime = recorderTime;
	}

	public String getId() {
		return id;
	}

	public String getOldpic() {
		return oldpic;
	}

	public void setOldpic(String oldpic) {
		this.oldpic = oldpic;
	}
	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/**
	 * Only remark, time and the path list appear; ids, audio, URLs and state are left out.
	 */
	@Override
	public String toString() {
		return "Record [remark=" + remark + ", time=" + time + ", list=" + list
				+ "]";
	}

	/**
	 * The list must be non-null, since list.iterator() is called at once. The separator is added
	 * only when more paths follow: for [a, b, c] the count reaches 3 after c and the loop breaks,
	 * giving a, sep, b, sep, c.
	 */
	public String parseListToString() {
		String str = "";
		StringBuffer sb = new StringBuffer();
		int count = 0;
		Iterator<String> iters = list.iterator();
		while (iters.hasNext()) {
			String path = iters.next();
			sb.append(path);
			count++;

			if (count == list.size()) {
				break;
			}
			sb.append(TextUtil.DOUHAO_STR);
		}
		// An empty list skips the loop and returns TextUtil.EMPTY_STR.
		if (list.size() == 0) {
			return TextUtil.EMPTY_STR;
		} else {
			str = sb.toString();
		}
		return str;
	}

	public static ArrayList<String> parseStringToList(String str) {
		ArrayList<String> list = new ArrayList<String>();
		// TextUtils.isEmpty catches both null and "" and returns a new empty list.
		if (TextUtils.isEmpty(str)) {
			return list;
		}
		// String.split treats the separator as a regular expression and drops trailing empty
		// parts. A path containing the separator therefore becomes several entries, and a string
		// made only of separators yields none.
		String[] strs = str.split(TextUtil.DOUHAO_STR);
		if (strs.length != 0) {
			for (int i = 0; i < strs.length; i++) {
				String path = strs[i];
				list.add(path);
			}
		}
		return list;
	}
}
