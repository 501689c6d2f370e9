/*
 * Drives the feedback flow from SettingActivity against the test backend. A logged-in account
 * lands on FeedbackContentActivity, where it picks a reason, confirms, sees a thanks dialog and
 * then a gold dialog, and can ask for a call back. A logged-out user lands on
 * FeedbackLoginActivity, which offers login or a call-back screen that requires a number. What was
 * sent is checked against the backend's feedbacks list, read by reflection, and only rows added
 * after a recorded size are compared. The After hook logs the shared UserInfoSp out, so login
 * state does not leak into other tests.
 */
package com.lantero.appchoiceness.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.LoginOrRegisterActivity;
import com.lantero.appchoiceness.activity.SettingActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.view.MoneyDialog;
import com.lantero.appchoiceness.view.TwoBtnTipsDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {

	static final String CALL_TIP = "呼叫发起成功！请注意接听安康助手免费回拨电话";

	@After
	public void logOut() {
		// the app keeps one UserInfoSp for the whole JVM
		UserInfoSp.getInstance(RuntimeEnvironment.getApplication()).setIsLogin(false);
		UserInfoSp.getInstance(RuntimeEnvironment.getApplication()).setUserId("");
	}

	/** The feedback rows the backend has received: uid, mobile, info, huibo, ... */
	@SuppressWarnings("unchecked")
	static List<String[]> received() throws Exception {
		Field running = backend.BackendServer.class.getDeclaredField("running");
		Field list = backend.BackendServer.class.getDeclaredField("feedbacks");
		running.setAccessible(true);
		list.setAccessible(true);
		// running is a static holding the live server, so get(null) returns that instance. Its
		// private feedbacks field is then read directly.
		return (List<String[]>) list.get(running.get(null));
	}

	/**
	 * Searches depth first for the first TextView whose text equals text exactly, going through
	 * ViewGroups child by child. It returns null when nothing in the tree matches.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A fresh account from the backend's appreglogin, stored the way the app's login stores it. */
	static String[] logIn(String mobile) throws Exception {
		// Posts mobile and regfrom=3 to appreglogin as a form body and reads the whole reply byte
		// by byte. It copies the returned user's name, password and id into UserInfoSp, then marks
		// the user logged in. It returns the id and mobile for comparison with the received rows.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://www.appsite.example/index.php?ctl=app&act=appreglogin").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("mobile=" + mobile + "&regfrom=3").getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		}
		JSONObject user = new JSONObject(out.toString("UTF-8")).getJSONObject("user");
		UserInfoSp sp = UserInfoSp.getInstance(RuntimeEnvironment.getApplication());
		sp.setUserPhone(mobile);
		sp.setUname(user.getString("user_name"));
		sp.setUserPassword(user.getString("user_pwd"));
		sp.setUserId(user.getString("id"));
		sp.setIsLogin(true);
		return new String[] { user.getString("id"), mobile };
	}

	/** The text of the latest TipsDialog, if that is the latest dialog. */
	static String shownTip() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing dialog or a dialog without the tip view both give null rather than throwing,
		// so this can sit in a wait condition before any tip appears.
		TextView tip = d == null ? null : (TextView) d.findViewById(R.id.tv_tips_dialog_tips);
		return tip == null ? null : tip.getText().toString();
	}

	private static Activity fromSettings(Class<? extends Activity> expected) {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_setting_feedback).performClick();
		// The class expected from the feedback row depends on whether a user is logged in.
		return next(setting, expected);
	}

	@Test
	public void aLoggedInUserSendsAReasonAndAsksForACallBack() throws Exception {
		String[] user = logIn("13577001234");
		Activity a = fromSettings(FeedbackContentActivity.class);
		TextView tips = (TextView) a.findViewById(R.id.tv_title_tips);
		waitFor(() -> tips.getText().toString().equals("遇到问题？选择下面的原因告诉我们，我们会尽快处理。"));

		// a reason asks first; cancelling sends nothing
		int before = received().size();
		a.findViewById(R.id.ll_feedback_2).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked instanceof TwoBtnTipsDialog);
		// Cancelling the second reason's dialog must send nothing, so the next row checked belongs
		// to the first reason.
		asked.findViewById(R.id.tv_two_btn_tips_dialog_cancel).performClick();
		a.findViewById(R.id.ll_feedback_1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定提交反馈?", ((TextView) confirm.findViewById(R.id.tv_two_btn_tips_dialog_content)).getText());
		confirm.findViewById(R.id.tv_two_btn_tips_dialog_confirm).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_feedback_tips_dialog_ok) != null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("反馈成功\n感谢您的反馈，我们会尽快处理\n确定\n", texts(thanks.getWindow().getDecorView()));
		assertEquals(before + 1, received().size());
		// Only the first four fields are compared: uid, mobile, the reason text, and huibo 0 for a
		// plain feedback.
		assertArrayEquals(new String[] { user[0], user[1], "软件闪退", "0" }, Arrays.copyOf(received().get(before), 4));
		waitFor(() -> tips.getText().toString().equals("您反馈的“软件闪退”已收到，我们会尽快处理。"));

		// closing the thanks shows the gold the day's first feedback earned
		thanks.findViewById(R.id.btn_feedback_tips_dialog_ok).performClick();
		// Idling the main looper runs whatever the OK button queued, so the gold dialog is the
		// latest one when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog gold = ShadowDialog.getLatestDialog();
		assertTrue(gold instanceof MoneyDialog);
		assertEquals("5", ((TextView) gold.findViewById(R.id.tv_moneys)).getText());

		a.findViewById(R.id.btn_freecallback).performClick();
		waitFor(() -> CALL_TIP.equals(shownTip()));
		// The call-back request is the next row, with huibo set to 1.
		assertArrayEquals(new String[] { user[0], user[1], "免费拨打电话反馈", "1" }, Arrays.copyOf(received().get(before + 1), 4));
	}

	@Test
	public void aLoggedOutUserIsOfferedLoginOrAFreeCallBack() throws Exception {
		Activity a = fromSettings(FeedbackLoginActivity.class);
		a.findViewById(R.id.bt_onekeylogin).performClick();
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_freecallback).performClick();
		Activity call = next(a, FeedbackCallBackActivity.class);

		// an empty number is refused and nothing is sent
		int before = received().size();
		// The send button is found by its exact label rather than by id.
		View send = withText(call.getWindow().getDecorView(), "免费回拨");
		send.performClick();
		// The toast uses a custom view, so its text is read from tv_toast.
		assertEquals("电话号码不能为空！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText());

		((EditText) call.findViewById(R.id.et_feedback_phonenumber)).setText("13566667777");
		send.performClick();
		waitFor(() -> CALL_TIP.equals(shownTip()));
		assertEquals(before + 1, received().size());
		// Without a login the uid is sent as "0" and the mobile is the number that was typed.
		assertArrayEquals(new String[] { "0", "13566667777", "免费打电话反馈", "1" }, Arrays.copyOf(received().get(before), 4));
	}
}
