/*
 * Identifies the SIM's carrier from IMSI prefixes and uses it to learn the phone's own number by
 * SMS. It either sends the carrier's query text directly through `SmsManager` or opens the system
 * SMS composer pre-filled for the user to send. All three methods check the prefixes in the same
 * order, and an unknown or missing IMSI sends nothing. One instance is cached per
 * `LoginOrRegisterActivity`.
 */
package com.lantero.appchoiceness.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lantero.appchoiceness.activity.LoginOrRegisterActivity;

/**
 * 短信辅助类
 */
public class SmsUtil {
	/**
	 * These are the values `getProviderName` returns. A missing or unmatched IMSI gives
	 * FLAG_UNKWON, -1.
	 */
	public static final int FLAG_DIANXIN = 0;
	public static final int FLAG_YIDONG = 1;
	public static final int FLAG_LIANTONG = 2;
	public static final int FLAG_UNKWON = -1;
	// 中国移动IMSI前缀
	private static String CODE_YIDONG_FIRST = "46000";
	private static String CODE_YIDONG_SECOND = "46002";
	// 中国联通IMSI前缀
	private static String CODE_LIANTONG = "46001";
	// 中国电信IMSI前缀
	private static String CODE_DIANXIN = "46003";

	// 电信号码
	public static String ADDRESS_DIANXIN = "10001";
	// 移动号码
	public static String ADDRESS_YIDONG = "10086";
	// 联通号码
	public static String ADDRESS_LIANTONG = "10010";

	// 电信短信内容
	private static String ORDER_DIANXIN = "501";

	// 移动联通短信内容
	private static String ORDER_CURRENCY = "CXLL";

	/**
	 * These are the actions of the sent and delivered PendingIntents. A receiver registered for
	 * them hears the result of a direct send.
	 */
	public static String sendAction = "SENT_SMS_ACTION";
	public static String deliveredAction = "DELIVERED_SMS_ACTION";
	private static SmsUtil instance = null;
	private LoginOrRegisterActivity context;
	private TelephonyManager tm;

	private SmsUtil(LoginOrRegisterActivity context) {
		this.context = context;
		tm = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

	}

	public static SmsUtil getInstance(LoginOrRegisterActivity context) {
		// The identity check means a different activity gets a fresh instance with its own
		// `TelephonyManager`. The static field keeps only the most recent one.
		if (instance == null || instance.context != context) {
			instance = new SmsUtil(context);
		}
		return instance;
	}

	/**
	 * 获取当前卡的手机号
	 */
	public String getCurrentSIMPhoneNumber() {
		// Android may return null or an empty string here when the SIM doesn't record its number.
		return tm.getLine1Number();
	}

	/**
	 * 发送免费短信以获取号码
	 */
	public void sendFreeSmsToGetPhoneNumber() {
		String IMSI = tm.getSubscriberId();
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent(sendAction), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent(deliveredAction), 0);
		if (IMSI != null) {
			// Each branch is a `startsWith` on the IMSI. For example, an IMSI beginning "46002"
			// matches `CODE_YIDONG_SECOND` and sends ORDER_CURRENCY to ADDRESS_YIDONG.
			if (IMSI.startsWith(CODE_YIDONG_FIRST)
					|| IMSI.startsWith(CODE_YIDONG_SECOND)) {// 移动

				SmsManager.getDefault().sendTextMessage(
						ADDRESS_YIDONG,
						null,
						ORDER_CURRENCY,
						sentPI,
						deliveredPI);
			} else if (IMSI.startsWith(CODE_LIANTONG)) {// 联通
				SmsManager manager = SmsManager.getDefault();
				// This branch passes null callbacks, so no sent or delivered broadcast fires for
				// it.
				manager.sendTextMessage(ADDRESS_LIANTONG, null, ORDER_CURRENCY,
						null, null);
			} else if (IMSI.startsWith(CODE_DIANXIN)) {// 电信
				Log.w("sendFreeSmsToGetPhoneNumber", "ADDRESS_DIANXIN:"
						+ ADDRESS_DIANXIN);
				Log.w("sendFreeSmsToGetPhoneNumber", "ORDER_DIANXIN:"
						+ ORDER_DIANXIN);
				SmsManager.getDefault().sendTextMessage(ADDRESS_DIANXIN, null,
						ORDER_DIANXIN, sentPI, deliveredPI);
			}
		}
	}

	/**
	 * 调用系统短信界面，等待手动点击发送
	 */
	public void sendFreeSmsBySysIntent() {
		String IMSI = tm.getSubscriberId();
		Intent intent = null;
		if (IMSI != null) {
			if (IMSI.startsWith(CODE_YIDONG_FIRST)
					|| IMSI.startsWith(CODE_YIDONG_SECOND)) {// 移动
				intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + ADDRESS_YIDONG));
				intent.putExtra("sms_body", ORDER_CURRENCY);
			} else if (IMSI.startsWith(CODE_LIANTONG)) {// 联通
				intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + ADDRESS_LIANTONG));
				intent.putExtra("sms_body", ORDER_CURRENCY);
			} else if (IMSI.startsWith(CODE_DIANXIN)) {// 电信
				intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + ADDRESS_DIANXIN));
				intent.putExtra("sms_body", ORDER_DIANXIN);
			}
			// `intent` stays null when no prefix matches, so nothing is started.
			if (intent != null) {
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Returns one of the FLAG_ codes, not a text name, using the same prefix order as the send
	 * methods.
	 */
	public int getProviderName() {
		String IMSI = tm.getSubscriberId();
		if (IMSI != null) {
			if (IMSI.startsWith(CODE_YIDONG_FIRST)
					|| IMSI.startsWith(CODE_YIDONG_SECOND)) {// 移动
				return FLAG_YIDONG;
			} else if (IMSI.startsWith(CODE_LIANTONG)) {// 联通
				return FLAG_LIANTONG;
			} else if (IMSI.startsWith(CODE_DIANXIN)) {// 电信
				return FLAG_DIANXIN;
			}
		}
		return FLAG_UNKWON;

	}

}
