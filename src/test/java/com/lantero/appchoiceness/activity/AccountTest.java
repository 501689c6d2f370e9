/*
 * Drives the personal centre, the login screens and daily sign-in against the in-process backend.
 * Helpers open the centre as a user does, log in a fresh account through the one-key login, and
 * type on the register screen's keypad. A hand-built SMS PDU feeds the incoming-message path.
 * Replies come on background threads, so checks wait with waitFor until the screen shows the
 * server's data. Each test starts logged out and uses its own phone numbers, so the accounts one
 * test creates on the backend do not meet another test's checks.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.SmsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The personal centre, login and sign-in, reached from the "应用" tab's title-bar button. */
public class AccountTest extends AppTest {

	/** The personal centre as the user opens it: tab "应用", then the title bar's right button. */
	static ActivityController<SettingActivity> settingsCtl() {
		// Builds the tab, clicks its title-bar button, and builds the centre from the very intent
		// the tab started, so any extras the tab passes are kept.
		Classify_GV tab = Robolectric.buildActivity(Classify_GV.class).setup().get();
		tab.findViewById(R.id.tv_setting).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, i).setup();
	}

	static SettingActivity settings() {
		return settingsCtl().get();
	}

	/** The one-key login with the SIM's number on a new login screen; the SmsUtil of an earlier test is cleared first. */
	static LoginOrRegisterActivity oneKey(String simNumber) throws Exception {
		// SmsUtil keeps a static instance. Setting it to null makes the next getInstance build one
		// for this login screen instead of reusing one bound to an earlier test's activity.
		java.lang.reflect.Field f = SmsUtil.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		LoginOrRegisterActivity a = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// The SIM number is set after setup and before the click; null leaves no number.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(simNumber);
		a.findViewById(R.id.bt_onekeylogin).performClick();
		return a;
	}

	/** A fresh account, logged in through the one-key login. */
	static void loginAs(String phone) throws Exception {
		final LoginOrRegisterActivity a = oneKey(phone);
		// The login screen finishes once the login is done, which follows a background reply.
		waitFor(() -> a.isFinishing());
		// stored as signed, so "未签到" on the personal centre can only come from the server's reply
		sp().setUserIsSigned(0);
	}

	@Before
	public void loggedOut() {
		// Cleared before each test, so none depends on an earlier one having logged in or
		// registered.
		sp().setIsLogin(false);
		sp().setIsRegister(false);
	}

	@Test
	public void personalCentreLoggedOutOffersLoginAndGatesRows() {
		SettingActivity s = settings();
		// When logged out, the login prompt shows and the account block is gone.
		assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.tv_setting_please_login).getVisibility());
		assertEquals(android.view.View.GONE, s.findViewById(R.id.ll_setting_info).getVisibility());
		s.findViewById(R.id.ll_setting_login).performClick();
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// Gold, wallet and update each send a logged-out user to login, while uninstall below
		// opens without logging in.
		for (int id : new int[] { R.id.ll_setting_mygold, R.id.ll_setting_my_wallet, R.id.ll_setting_update }) {
			s.findViewById(id).performClick();
			assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		s.findViewById(R.id.ll_setting_uninstall).performClick();
		assertEquals(UninstallActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personalCentreLoggedInShowsTheAccountSummary() throws Exception {
		loginAs("15560060001");
		final SettingActivity s = settings();
		final TextView gold = (TextView) s.findViewById(R.id.setting_goldnum);
		// Both the gold count and the sign status come from the server's reply, so the test waits
		// for both.
		waitFor(() -> "0个".equals(gold.getText().toString()) && "未签到".equals(((TextView) s.findViewById(R.id.tv_signstatus)).getText().toString()));
		// Only the first two lines are compared: each is the 11-digit number plus a newline, 24
		// characters in all.
		assertEquals("15560060001\n15560060001\n", texts(s.findViewById(R.id.ll_setting_info)).substring(0, 24));
		assertEquals("0元", ((TextView) s.findViewById(R.id.tv_money)).getText());
		s.findViewById(R.id.ll_setting_mygold).performClick();
		assertEquals(MyGoldActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.ll_setting_login).performClick();
		// The profile is opened for a result and receives the phone under phonenumber.
		Intent profile = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("15560060001", profile.getStringExtra("phonenumber"));
	}

	@Test
	public void dailySignInOnceADay() throws Exception {
		SettingActivity out = settings();
		// When logged out, the sign-in row leads to the register screen.
		out.findViewById(R.id.ll_usersign).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		loginAs("15560060002");
		ActivityController<SettingActivity> ctl = settingsCtl();
		final SettingActivity s = ctl.get();
		final TextView status = (TextView) s.findViewById(R.id.tv_signstatus);
		// Waits for the server's status before pressing sign-in.
		waitFor(() -> "未签到".equals(status.getText().toString()));
		s.findViewById(R.id.ll_usersign).performClick();
		waitFor(() -> "签到成功".equals(status.getText().toString()));
		// The latest dialog is the reward notice, and its texts must contain 5.
		Dialog gold = ShadowDialog.getLatestDialog();
		assertTrue(gold.isShowing());
		assertTrue(texts(gold.getWindow().getDecorView()).contains("5"));
		// The sign count of the fresh account goes from 0 to 1.
		assertEquals("1", ((TextView) s.findViewById(R.id.tv_sign)).getText());
		// back from another screen the stored state still says signed
		ctl.pause().resume();
		assertEquals("已签到", status.getText().toString());

		// A second press the same day shows a toast and leaves the status as it is.
		s.findViewById(R.id.ll_usersign).performClick();
		waitFor(() -> "已签到".equals(toast()));
		assertEquals("已签到", status.getText().toString());
	}

	@Test
	public void oneKeyLoginWithTheSimNumberStoresTheUser() throws Exception {
		// The centre stays open underneath the login so it can be brought back afterwards.
		ActivityController<SettingActivity> ctl = settingsCtl();
		SettingActivity s = ctl.get();
		s.findViewById(R.id.ll_setting_login).performClick();
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		final LoginOrRegisterActivity a = oneKey("15560060003");
		waitFor(() -> a.isFinishing());
		// A number unknown to the backend registers a new account, hence the registration toast.
		assertEquals("注册成功", toast());
		assertTrue(sp().getIsLogin());
		assertEquals("15560060003", sp().getUname());
		assertEquals("15560060003", sp().getUserPhone());
		// Only the length of the stored password is checked: 32 characters.
		assertEquals(32, sp().getUserPassword().length());
		assertEquals("0", sp().getUserGold());
		// The login is also written to a separate preferences file, opened with mode 0 (private),
		// which holds the same number and password.
		SharedPreferences pub = a.getSharedPreferences("LRJTOJKGJ", 0);
		assertEquals("15560060003", pub.getString("phoneNumber", null));
		assertEquals(sp().getUserPassword(), pub.getString("passWord", null));
		// back in the centre, the account as the server has it (stored as signed, so "未签到" comes from the reply)
		sp().setUserIsSigned(0);
		// Bringing the centre back to the front is what makes it show the account's server values
		// checked below.
		back(ctl);
		waitFor(() -> "未签到".equals(text(s, R.id.tv_signstatus)));
		assertEquals("0", text(s, R.id.tv_sign));
		assertEquals("0元", text(s, R.id.tv_money));

		// a seed account keeps its own data
		loginAs("13600136000");
		assertEquals("赵奶奶", sp().getUname());
		assertEquals("50", sp().getUserGold());
		assertEquals("3", sp().getUserBmonth());
	}

	@Test
	public void withoutTheSimNumberTheCarrierSmsTellsIt() throws Exception {
		// oneKey presses once with no SIM number and no subscriber id set.
		final LoginOrRegisterActivity a = oneKey(null);
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// Builds SmsUtil for this screen, after oneKey cleared the shared instance.
		SmsUtil.getInstance(a);
		// The second press comes after a subscriber id is set; its outgoing SMS is read from the
		// shadow SmsManager.
		shadowOf(tm).setSubscriberId("460001234567890");
		a.findViewById(R.id.bt_onekeylogin).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sent.getDestinationAddress());
		assertEquals("CXLL", sent.getText());
		// The first line of the latest dialog is the waiting message.
		assertEquals("正在验证手机号，请稍候…", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);

		// Simulates the reply arriving: an SMS_RECEIVED broadcast whose pdus extra holds one PDU
		// from the same sender, with the number in its text.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu("10086", "本机号15560060005，感谢使用") });
		a.sendOrderedBroadcast(sms, null);
		// The screen finishes once it has taken the number from the reply and logged in.
		waitFor(() -> a.isFinishing());
		assertEquals("15560060005", sp().getUserPhone());
		assertTrue(sp().getIsLogin());
	}

	@Test
	public void otherTextMessagesReachTheMessagingApp() throws Exception {
		final LoginOrRegisterActivity a = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		final java.util.List<String> inbox = new java.util.ArrayList<String>();
		// Collects the body of every SMS broadcast that reaches the application context.
		a.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				inbox.add(SmsMessage.createFromPdu((byte[]) ((Object[]) intent.getExtras().get("pdus"))[0]).getDisplayMessageBody());
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		for (String[] m : new String[][] { { "13800138000", "晚上回家吃饭" }, { "10086", "话费余额不足" } }) {
			Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
			sms.putExtra("pdus", new Object[] { deliverPdu(m[0], m[1]) });
			// The broadcast is ordered, so a receiver could abort it and keep it from later
			// receivers. Both bodies arriving in order, with the login screen not finishing, shows
			// that neither message was withheld.
			a.sendOrderedBroadcast(sms, null);
			// Idles so each broadcast is delivered before the next is sent.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("[晚上回家吃饭, 话费余额不足]", inbox.toString());
		assertFalse(a.isFinishing());
	}

	/** An SMS-DELIVER PDU (no SMSC, UCS-2 text). */
	static byte[] deliverPdu(String from, String text) throws Exception {
		// The sender's length byte is its digit count. The digits are then written two per byte,
		// each pair swapped, with F padding an odd count: 10086 becomes 10086F and the bytes 0x01,
		// 0x80 and 0xF6.
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		b.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		// The text is encoded as UTF-16BE, two bytes per character here, and its byte count goes
		// in the single byte written just before it: six characters give 12.
		byte[] ud = text.getBytes("UTF-16BE");
		b.write(new byte[] { 0, 8, 0x52, 0x10, 0x01, 0x21, 0x43, 0x00, 0x23, (byte) ud.length });
		b.write(ud);
		return b.toByteArray();
	}

	@Test
	public void voiceCodeLoginFromTheKeypad() throws Exception {
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		login.findViewById(R.id.bt_manuallogin).performClick();
		// The manual login opens the register screen for a result, and building it from that
		// intent lets the result code be checked at the end.
		final RegisterActivity r = (RegisterActivity) Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		final Button getCode = (Button) r.findViewById(R.id.register_bt_getcode);
		// Only four digits are typed, so the get-code button is not clickable.
		dial(r, "1556");
		assertFalse(getCode.isClickable());
		// performClick runs the listener even on a view that is not clickable, which is how the
		// too-short warning is reached.
		getCode.performClick();
		assertEquals("手机号码必须为11位", toast());
		// back to the number field: the keypad types where the user touched
		r.et_phonenumber.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The remaining seven digits complete the 11-digit number.
		dial(r, "0060006");
		assertEquals("15560060006", r.et_phonenumber.getText().toString());
		assertTrue(getCode.isClickable());

		// Requests the voice code; a progress dialog shows while the request runs.
		getCode.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// After the reply, the login button becomes clickable and the get-code button counts down
		// from 60.
		waitFor(() -> r.findViewById(R.id.register_bt_login).isClickable());
		waitFor(() -> getCode.getText().toString().startsWith("60秒后可"));
		// A wrong code is rejected and no login is stored.
		dial(r, "0000");
		r.findViewById(R.id.register_bt_login).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(sp().getIsLogin());

		// The wrong digits are cleared before the spoken code is typed.
		r.et_code.setText("");
		dial(r, spokenCode("15560060006"));
		r.findViewById(R.id.register_bt_login).performClick();
		waitFor(() -> r.isFinishing());
		assertTrue(sp().getIsLogin());
		assertEquals("15560060006", sp().getUname());
		assertEquals(102, shadowOf(r).getResultCode());
	}

	static void dial(RegisterActivity r, String digits) {
		// Keys are indexed by digit, so only the characters 0 to 9 map to a key.
		int[] keys = { R.id.dial_num0, R.id.dial_num1, R.id.dial_num2, R.id.dial_num3, R.id.dial_num4, R.id.dial_num5,
				R.id.dial_num6, R.id.dial_num7, R.id.dial_num8, R.id.dial_num9 };
		for (char c : digits.toCharArray()) {
			r.findViewById(keys[c - '0']).performClick();
		}
	}

	/** The code the voice call reads out: what the server was asked to speak. */
	@SuppressWarnings("unchecked")
	static String spokenCode(String phone) throws Exception {
		// Reads the server's voiceCodes field by reflection, from the object start(0) returns, and
		// takes the code stored for this phone.
		java.lang.reflect.Field f = backend.BackendServer.class.getDeclaredField("voiceCodes");
		f.setAccessible(true);
		return ((java.util.Map<String, String>) f.get(backend.BackendServer.start(0))).get(phone);
	}
}
