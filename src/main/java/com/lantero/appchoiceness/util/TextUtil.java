/*
 * Static helpers shared by the app's screens. Byte counts and ratios become display strings, a
 * list round-trips through Java serialization and Base64 text, a custom toast and a gold-reward
 * dialog are shown, a card number gets a Luhn digit check, and login credentials are encoded into
 * a query fragment. The methods keep no state between calls. The only static fields are public,
 * non-final text pieces that callers concatenate. The KB size formatters multiply by 1024 and then
 * delegate to the byte-based versions.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.view.MoneyDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static helpers for byte-size and percentage text, list-to-string serialization, a custom toast,
 * an auto-closing gold dialog, a bank card digit check and the encoded login query.
 */
public class TextUtil {
	
	/**
	 * Public, non-final text fragments that callers use when building labels; any code can
	 * reassign them, so they act as shared mutable state.
	 */
	public static String EMPTY_STR = "";
	public static String BLANK_STR = " ";
	public static String ADD_STR = "+";		
	public static String SCALE_STR = "%";
	public static String DOUHAO_STR = ",";
	public static String PAUSE_STR = "暂停";
	public static String WAIT_STR = "等待";
	public static String URI_START = "file://";
	public static String APK_START = ".apk";
	public static String YUAN = "元";
	public static String N = "个";
	public static String YUAN_ICON = "¥";
	public static String COULDMARK = "金币可兑换";
	public static String GONG_STR = "共";
	public static String ERROR_INPUT_BANKNUM = "银行卡账号输入有误!";
	public static String ERROR_INPUT = "您的输入有误!";
	public static String SUB_STR = "-";
	
	/**
	 * 查询串里的用户名和密码，按 UTF-8 编码（appedituser 把请求体里的 user_name 当作新名字，所以它们放在查询串里）
	 */
	public static String userQuery(String name, String pwd) {
		try {
			// The leading ampersand means the result is appended to a query that already has
			// parameters. Each value is percent-encoded, so an & or = inside a name or password
			// cannot split the query.
			return "&user_name=" + URLEncoder.encode(name, "UTF-8") + "&user_pwd=" + URLEncoder.encode(pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取数据大小
	 * @param size
	 * @return
	 */
	public static String getDataSize(long size) {
	    // The pattern has no fraction digits, so each unit is rounded to a whole number. For
	    // example, 1800 bytes gives 1 + 776/1024 ≈ 1.76, which prints as 2KB.
	    DecimalFormat formater = new DecimalFormat("####");
	    String resultSize = "size error";
	    if (size < 1024) {
	        resultSize =  String.valueOf(size) + "B";
	    } else if ( ( size >= 1024 ) && ( size < 1048576 ) ) {
	        // Whole kilobytes come from integer division, and the remainder is added as a
	        // fraction, so the value equals size/1024 as a float.
	        float kSize = size/1024 + (size-(1024*(size/1024)))/(float)1024;
	        resultSize = String.valueOf(formater.format(kSize)) + "KB";
	    } else if ((size >= 1048576) && (size < 1073741824)) {
	        float mSize = (size/1024)/1024 + (size-(1024*1024*((size/1024)/1024)))/(float)(1024*1024);
	        resultSize = String.valueOf(formater.format(mSize)) + "MB";
	    } else if(size >= 1073741824) {
	        // This is the same split at the gigabyte level; the unit suffix here is G, not GB.
	        float gSize = ((size/1024)/1024)/1024 + (size-(1024*1024*1024*(((size/1024)/1024)/1024)))/(float)(1024*1024*1024);
	        resultSize =  String.valueOf(formater.format(gSize)) + "G";
	    }
	    return resultSize;
	}

	/**
	 * 获取数据大小--- 不显示G,直接是M
	 * @param size
	 * @return
	 */
	public static String getDataSizeMB(long size) {
	    // This works like getDataSize, but everything from 1 MB up stays in MB, so 3 GB prints as
	    // 3072MB.
	    DecimalFormat formater = new DecimalFormat("####");
	    String resultSize = "size error";
	    if (size < 1024) {
	        resultSize =  String.valueOf(size) + "B";
	    } else if ( ( size >= 1024 ) && ( size < 1048576 ) ) {
	        float kSize = size/1024 + (size-(1024*(size/1024)))/(float)1024;
	        resultSize = String.valueOf(formater.format(kSize)) + "KB";
	    } else if (size >= 1048576) {
	        float mSize = (size/1024)/1024 + (size-(1024*1024*((size/1024)/1024)))/(float)(1024*1024);
	        resultSize = String.valueOf(formater.format(mSize)) + "MB";
	    } 
	
	    return resultSize;
	}
	
	/**
	 * 获取数据大小
	 * @param Csize
	 * @return
	 */
	public static String getKBDataSize(int Csize) {
		// The argument is treated as kilobytes and converted to bytes before formatting. For
		// example, 2048 becomes 2097152 bytes and is shown as 2MB.
		int size = 1024 * Csize;
		return getDataSize(size);
	}
	
	
	public static String getKBDataSizeToMB(long Csize) {
		// This uses long arithmetic, and the delegate's largest unit is MB.
		long size = 1024 * Csize;
		return getDataSizeMB(size);
	}
	
	/**
	 * 格式化数字类型的字符
	 * @param str
	 */
	public static String formatNumberString(String str){
		// Only ASCII digits are kept, in order, so "6222 0201-33" becomes "6222020133". An empty
		// or digit-free input gives an empty string.
		StringBuffer sb = new StringBuffer();  
		char[] cs = str.toCharArray();
		for(int i=0; i<cs.length; i++){
			char c = cs[i];
			if(c >='0' && c<='9'){
				sb.append(c);
			}
		}		
		return sb.toString();
	}
	/**
	 * 展示进度
	 * @param current
	 * @param total
	 * @param num
	 */
	public static String formatFloatScale(float current , float total ,int num){
		// 获取格式化对象
		NumberFormat nt = NumberFormat.getInstance();
		// 设置百分数精确度，保留num位小数
		nt.setMaximumFractionDigits(num);

		//最后格式化并输出
		return String.valueOf(nt.format(current / total * 100))+"%";
	}
	
	/**
	 * The percentage is cut to an int before formatting, so fraction digits never appear: 2 of 3
	 * gives 66%, not 66.67%.
	 */
	public static String formatIntScale(float current , float total ,int num){
		// 获取格式化对象
		NumberFormat nt = NumberFormat.getInstance();
		// 设置百分数精确度，保留num位小数
		nt.setMaximumFractionDigits(num);

		//最后格式化并输出
		return String.valueOf(nt.format((int)(current / total * 100)))+"%";
	}
	
	
	/**
	 * The first argument is divided by the second, so formatInt(50, 200) returns 25; the float
	 * result is truncated toward zero.
	 */
	public static int formatInt(long total ,long current){
		float scale = (float)total/current*100;
		return (int)scale;
	}

	/**
	 * 转换下载大小
	 * @param d
	 * @param num
	 */
	public static String formatFloat(double d ,int num){
		// 获取格式化对象
		NumberFormat nt = NumberFormat.getInstance();
		// 设置精确度，保留num位小数
		nt.setMaximumFractionDigits(num);
		//最后格式化并输出
		return nt.format(d);
	}
	
	/**
	 * 格式化百分比
	 * @param current
	 * @param total
	 * @return
	 */
	public static String formatScale(float current , float total){
		// The value is rounded to a whole percent in the default locale's number format. For
		// example, 1 of 3 gives "33", with no percent sign added.
		NumberFormat nt = NumberFormat.getInstance();
		// 设置百分数精确度0
		nt.setMaximumFractionDigits(0);
		//最后格式化并输出
		return nt.format(current / total * 100);
	}
	
	/**
	 * The list is serialized with Java object serialization and the bytes are Base64-encoded.
	 * Every element must be Serializable, and an IOException makes the method return the empty
	 * string.
	 */
	public static String SceneList2String(List SceneList)  { 
		String SceneListString = "";
		// 实例化字节数组输出流
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {      // 实例化对象输出流
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);      // 将对象写入字节数组输出流
			objectOutputStream.writeObject(SceneList);      // 得到列表数据的byte[]数组
			byte[] byteArray = byteArrayOutputStream.toByteArray();      // 利用Base64编码成字符串进行传输      
			// Base64.DEFAULT puts line breaks into long output; String2SceneList decodes with the
			// same flag.
			SceneListString = new String(Base64.encode(byteArray,Base64.DEFAULT));
			// 关闭对象输出流
			objectOutputStream.close();    
	    } catch (IOException e) {
	    	e.printStackTrace(); 
	    }
		return SceneListString;
	} 
	
	@SuppressWarnings("unchecked")
	public static List String2SceneList(String SceneListString) {
		// The list starts empty, so each caught failure below returns an empty list rather than
		// null.
		List SceneList = new ArrayList();
		try { 
			   // 将字符串进行Base64解码，得到字节数组
			   byte[] mobileBytes = Base64.decode(SceneListString.getBytes(),Base64.DEFAULT);
			   // 实例化字节数组输入流
		       ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
		       // 实例化对象输入流
		       ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
		       // 得到list数据
		       SceneList = (List)objectInputStream.readObject();
		       // 关闭对象输入流
		       objectInputStream.close();
			   
		  } catch (StreamCorruptedException e) {
			 e.printStackTrace(); 
		  } catch (OptionalDataException e) {
			e.printStackTrace(); 
		  } catch (ClassNotFoundException e) {
			e.printStackTrace(); 
		  } catch (IOException e) {
			e.printStackTrace(); 
		  } 
		  return SceneList;  
    } 
	
	
	/**
	 * The toast_convertview layout is inflated as the toast's view, centered horizontally 200
	 * pixels above the bottom edge, and shown for the long duration.
	 */
	public static void showCustomToast(Context context,String content){
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);       
		View view = View.inflate(context,R.layout.toast_convertview, null);
		TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		tv_toast.setText(content);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * A MoneyDialog with the given amount is shown, and its dismissal is scheduled 2000 ms later.
	 */
	public static void showAddGoldDialog(final String addGold ,final  Context context){
		final MoneyDialog mdialog = new MoneyDialog(context,R.style.Dialog_Fullscreen,addGold);
		mdialog.show();
	
		final Timer timer = new Timer();   
		timer.schedule(new TimerTask()   
		{   
		    public void run()   
		    {   
				// This runs on the Timer's own thread. The dialog may already have been closed by
				// a tap, which is why isShowing is checked.
				if(mdialog!=null && mdialog.isShowing()){
					mdialog.dismiss();
				} 
				// Cancelling ends the timer thread once its single task has run.
				timer.cancel();// 退出Timer
				   
		    }   
		}, 2000);  
	}
	
	/**
	 * 银行卡验证
	 * @param bankNumber
	 * @return
	 */
	public static boolean isBankNumber(String bankNumber){
		// Luhn check: digits are copied into n from the rightmost character, starting at index 1.
		// Odd indexes hold digits that are summed as they are, and even indexes hold digits that
		// are doubled.
		char[] cc = bankNumber.toCharArray();
		int[] n = new int[cc.length+1];
		for(int i =cc.length-1,j=1;i>=0;j++) {
		    n[j]  = (int)(cc[i--]-'0');
		}
		int totalOdd = 0;
		int totalEven = 0;
		for(int i=1;i<n.length;i++){
		    if(i%2==0){
		        // A doubled digit above 9 has 9 subtracted, which equals the sum of its two
		        // digits; for example, 8 becomes 16 and then 7.
		        if(n[i]*2<10){
		            totalEven+=n[i]*2;
		        }else{
		            totalEven+=(n[i]*2-9);
		        }
		    }else{
		        totalOdd+=n[i];
		    }
		}
		int total = totalEven+totalOdd;
		// For example, 79927398713 gives an odd sum of 42 and an even sum of 28, a total of 70, so
		// it passes. An empty string gives a total of 0 and also passes.
		if(total%10==0){
			return true;
		}
		
		return false;
	}
	
}
