/*
 * Exercises MyProfileActivity against the test backend. open logs in through AccountTest, taps the
 * account row in SettingActivity and builds the profile from the intent that row started for a
 * result. Each test then edits one field through its own screen or dialog. reopen builds a fresh
 * profile from the same intent and waits until the server's stored value appears, which proves the
 * edit reached the server and not only the screen. One test swaps the public static update URL and
 * restores it in a finally block; another points the private headPath at external storage through
 * reflection.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.view.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My profile, opened from the personal centre's account row, and each of its edits. */
public class ProfileTest extends AppTest {

	/** Logs in (one-key login) and opens the profile from the personal centre; waits for appuser_info. */
	static MyProfileActivity open(String phone) throws Exception {
		AccountTest.loginAs(phone);
		SettingActivity s = AccountTest.settings();
		s.findViewById(R.id.ll_setting_login).performClick();
		// The profile is started for a result, so its intent is read with
		// getNextStartedActivityForResult. Building from that intent passes on whatever extras the
		// settings screen set.
		Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
		final MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class, i).setup().get();
		// A non-empty phone number is taken as the sign that the appuser_info reply has been
		// shown.
		waitFor(() -> text(p, R.id.personal_tv_phonenumber).length() > 0);
		return p;
	}

	/** The profile opened again, as from the personal centre. */
	static MyProfileActivity reopen(MyProfileActivity p, final int id, final String value) throws Exception {
		// Reusing the first instance's intent makes the new instance load the same account. The
		// wait compares the exact text, so a stale value keeps it waiting.
		final MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class, p.getIntent()).setup().get();
		waitFor(() -> value.equals(text(again, id)));
		return again;
	}

	@Test
	public void profileShowsTheAccountFromTheServer() throws Exception {
		MyProfileActivity p = open("13900139000");
		assertEquals("李阿姨", text(p, R.id.personal_tv_name));
		assertEquals("13900139000", text(p, R.id.personal_tv_phonenumber));
		assertEquals("女", text(p, R.id.personal_tv_sex));
		assertEquals("1955年8月20日", text(p, R.id.personal_tv_birthday));
		assertEquals("上海市", text(p, R.id.personal_tv_city));
		assertEquals("上海市徐汇区", text(p, R.id.personal_tv_homeadd));
		assertEquals("良好", text(p, R.id.personal_tv_body));
		// The avatar location is cached in the indexCache preferences. Only its ending is
		// compared, which leaves the server part of the path free.
		assertTrue(p.getSharedPreferences("indexCache", 0).getString("avatar_file", "").endsWith("/img/avatar/default.png"));
		p.findViewById(R.id.personal_back).performClick();
		assertEquals(102, shadowOf(p).getResultCode());
	}

	@Test
	public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		final MyProfileActivity p = open("15560060010");
		// the app keeps the head under /sdcard, the device's external storage
		java.lang.reflect.Field f = MyProfileActivity.class.getDeclaredField("headPath");
		f.setAccessible(true);
		f.set(p, Environment.getExternalStorageDirectory() + "/oldman/myHead/15560060010");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		p.findViewById(R.id.personal_rl_head).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Registers Media under MediaStore.AUTHORITY before the camera choice is tapped, so any
		// provider call made during the camera step is answered by the test.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		pop.getContentView().findViewById(R.id.information_pop_phto).performClick();
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result of RESULT_OK with no data makes the activity start a crop of head.jpg in
		// external storage, checked by its path.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropShot = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Environment.getExternalStorageDirectory() + "/head.jpg", cropShot.getData().getPath());
		// The popup is opened a second time for the album choice. Tapping that choice dismisses
		// the popup and starts a pick intent.
		p.findViewById(R.id.personal_rl_head).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.information_pop_ablum).performClick();
		assertTrue(!pop.isShowing());
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The picked image's content URI is returned as the pick result. The activity then starts
		// the camera CROP action asking for an output 150 pixels wide.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap face = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries a 150 by 150 bitmap in the "data" extra, matching outputX. The
		// activity uploads it, and the success toast plus a drawable on the head view show both
		// steps ran.
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		waitFor(() -> "更新成功".equals(toast()));
		assertNotNull(((ImageView) p.findViewById(R.id.personal_iv_head)).getDrawable());

		final MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class, p.getIntent()).setup().get();
		// A fresh instance fetches the profile again. Its cached avatar path must now lie under
		// /upload/avatar/, no longer the default image.
		waitFor(() -> again.getSharedPreferences("indexCache", 0).getString("avatar_file", "").contains("/upload/avatar/"));
	}

	/** Robolectric has no media provider: the camera intent's file is handed on as it is. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call, whatever the method or arguments, with the same content URI
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/2"));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded. The other operations return null or zero,
		 * so queries give no cursor and writes change nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void changeName() throws Exception {
		MyProfileActivity p = open("15560060011");
		p.findViewById(R.id.personal_rl_name).performClick();
		final ModifyNameActivity m = next(p, ModifyNameActivity.class);
		// This account's name equals its phone number, so the oldname extra and the edit field
		// both start with the number.
		assertEquals("15560060011", m.getIntent().getStringExtra("oldname"));
		EditText name = (EditText) m.findViewById(R.id.modifyname_edit);
		assertEquals("15560060011", name.getText().toString());
		name.setText("");
		m.findViewById(R.id.modifyname_bt_save).performClick();
		// Saving an empty name only raises the toast saying the name must not be empty. The screen
		// stays open for the next attempt.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("张大爷");
		m.findViewById(R.id.modifyname_bt_save).performClick();
		// Saving waits on the server's reply, so the test waits for the screen to finish instead
		// of asserting at once.
		waitFor(() -> m.isFinishing());
		assertEquals("更新成功", toast());
		reopen(p, R.id.personal_tv_name, "张大爷");
	}

	@Test
	public void nameNotSavedWhenTheServerFailsSaysSo() throws Exception {
		MyProfileActivity p = open("15560061601");
		p.findViewById(R.id.personal_rl_name).performClick();
		final ModifyNameActivity m = next(p, ModifyNameActivity.class);
		((EditText) m.findViewById(R.id.modifyname_edit)).setText("王大爷");
		// URI_USERUPDATE is a mutable static, so it is swapped for a URL the test server answers
		// with 404. It is restored in finally, so later tests use the real endpoint even if the
		// wait fails.
		String url = Constant.URI_USERUPDATE;
		// a host the server does not serve: it answers 404
		Constant.URI_USERUPDATE = "http://down.example/index.php?ctl=app&act=appedituser";
		try {
			m.findViewById(R.id.modifyname_bt_save).performClick();
			waitFor(() -> "更新失败".equals(toast()));
		} finally {
			Constant.URI_USERUPDATE = url;
		}
		// After a failed update the progress dialog must be dismissed and the screen kept open, so
		// the user can try again.
		assertFalse(m.progressDialog.isShowing());
		assertFalse(m.isFinishing());
	}

	/** The profile is fetched with the phone and password in the request body, not in the URL. */
	@Test
	public void profileFetchKeepsThePasswordOutOfTheUrl() throws Exception {
		MyProfileActivity p = open("15560061602");
		assertEquals("15560061602", text(p, R.id.personal_tv_name));
		// lastQuery maps an act name to the query string of its latest request. An exact match
		// means no parameter other than ctl and act was sent in the URL.
		assertEquals("ctl=app&act=appuser_info", backend.BackendServer.lastQuery.get("appuser_info"));
	}

	@Test
	public void setSex() throws Exception {
		MyProfileActivity p = open("15560060012");
		p.findViewById(R.id.personal_rl_sex).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_yes).performClick();
		// Confirming before choosing a sex only shows the prompt toast.
		assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.personal_rl_sex).performClick();
		d = ShadowDialog.getLatestDialog();
		// Woman then man is tapped on the same dialog, so the last choice wins and the reopened
		// profile must show 男.
		d.findViewById(R.id.ll_woman).performClick();
		d.findViewById(R.id.ll_man).performClick();
		d.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> "更新成功".equals(toast()));
		reopen(p, R.id.personal_tv_sex, "男");
	}

	/** Opens the birthday dialog, turns its wheels to year, month and the last day, confirms; returns the text shown. */
	static String birthday(MyProfileActivity p, int year, int month) {
		p.findViewById(R.id.personal_rl_birthday).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int now = Calendar.getInstance().get(Calendar.YEAR);
		// every wheel lists its values from the largest down
		((WheelView) d.findViewById(R.id.wv_datetime_dialog_year)).setCurrentItem(now - year);
		// In the current year the month wheel tops out at the current month rather than 12, so
		// months - month still lands on month. For a past year, April is index 12 - 4 = 8.
		int months = year == now ? Calendar.getInstance().get(Calendar.MONTH) + 1 : 12;
		((WheelView) d.findViewById(R.id.wv_datetime_dialog_month)).setCurrentItem(months - month);
		((WheelView) d.findViewById(R.id.wv_datetime_dialog_day)).setCurrentItem(0);
		d.findViewById(R.id.affirm_btn).performClick();
		assertTrue(!d.isShowing());
		return text(p, R.id.personal_tv_birthday);
	}

	@Test
	public void setBirthday() throws Exception {
		MyProfileActivity p = open("15560060013");
		p.findViewById(R.id.personal_rl_birthday).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wv_datetime_dialog_year)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - 1949);
		((WheelView) d.findViewById(R.id.wv_datetime_dialog_month)).setCurrentItem(12 - 10);
		((WheelView) d.findViewById(R.id.wv_datetime_dialog_day)).setCurrentItem(31 - 1);
		d.findViewById(R.id.affirm_btn).performClick();
		// The label changes as soon as the wheels are confirmed. The server save is proved
		// separately by the toast and the reopened profile.
		assertEquals("1949年10月1日", text(p, R.id.personal_tv_birthday));
		waitFor(() -> "更新成功".equals(toast()));
		reopen(p, R.id.personal_tv_birthday, "1949年10月1日");
	}

	@Test
	public void birthdayWheelsOfferTheDaysOfTheMonthAndYear() throws Exception {
		MyProfileActivity p = open("15560060014");
		// 2000 and 1996 are leap years, and 1900 is not because it is divisible by 100 but not by
		// 400. So February ends on the 29th, 28th and 29th; April ends on the 30th and December on
		// the 31st.
		assertEquals("2000年2月29日", birthday(p, 2000, 2));
		assertEquals("1900年2月28日", birthday(p, 1900, 2));
		assertEquals("1996年2月29日", birthday(p, 1996, 2));
		assertEquals("1999年4月30日", birthday(p, 1999, 4));
		assertEquals("1999年12月31日", birthday(p, 1999, 12));
		// in the current year the latest date offered is today
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1;
		// With the current year and month chosen, the day wheel's top item is today's date, not
		// the month's last day.
		assertEquals(y + "年" + m + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", birthday(p, y, m));
	}

	@Test
	public void setHealthFromTheExamples() throws Exception {
		MyProfileActivity p = open("15560060015");
		p.findViewById(R.id.personal_ll_body).performClick();
		final SetHealthActivity h = next(p, SetHealthActivity.class);
		h.findViewById(R.id.sethealth_example).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("点击选择示例\n身体健康\n高血压\n糖尿病\n心脏病\n", texts(d.getWindow().getDecorView()));
		// Picking the second example closes the dialog and copies its text into the health field.
		d.findViewById(R.id.tv_example2).performClick();
		assertTrue(!d.isShowing());
		assertEquals("高血压", ((EditText) h.findViewById(R.id.et_health)).getText().toString());
		h.findViewById(R.id.sethealth_save).performClick();
		waitFor(() -> h.isFinishing());
		reopen(p, R.id.personal_tv_body, "高血压");
	}

	@Test
	public void setCityFromTheDeviceLocation() throws Exception {
		MyProfileActivity p = open("15560060016");
		p.findViewById(R.id.personal_rl_city).performClick();
		final SetLocationActivity l = next(p, SetLocationActivity.class);
		final EditText city = (EditText) l.findViewById(R.id.et_location);
		assertEquals("", city.getText().toString());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.10);
		here.setLongitude(113.30);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A last known GPS position is set before the find button is tapped. The locator turns it
		// into a city name while a progress dialog is shown.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		l.findViewById(R.id.ib_findlocation).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The lookup is asynchronous. The wait ends when the city text arrives, and by then the
		// progress dialog must be gone.
		waitFor(() -> "广州市".equals(city.getText().toString()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		l.findViewById(R.id.setlocation_save).performClick();
		waitFor(() -> l.isFinishing());
		reopen(p, R.id.personal_tv_city, "广州市");
	}

	@Test
	public void aSecondFindOrLeavingTheScreenStopsTheLocator() throws Exception {
		MyProfileActivity p = open("15560060016");
		p.findViewById(R.id.personal_rl_city).performClick();
		// follow returns the controller, not the activity, so the screen can later be driven
		// through pause, stop and destroy.
		ActivityController<SetLocationActivity> screen = follow(p, SetLocationActivity.class);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// no fix yet: the locator waits for the device's next one
		screen.get().findViewById(R.id.ib_findlocation).performClick();
		// With no last known position the locator registers update listeners. Their count is
		// recorded so the second tap can be shown not to add more.
		int waiting = shadowOf(lm).getLocationUpdateListeners().size();
		assertTrue(waiting > 0);
		screen.get().findViewById(R.id.ib_findlocation).performClick();
		assertEquals(waiting, shadowOf(lm).getLocationUpdateListeners().size());
		screen.pause().stop().destroy();
		// Destroying the screen must remove every listener it left on the LocationManager.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void setHomeAddress() throws Exception {
		MyProfileActivity p = open("13600136000");
		p.findViewById(R.id.personal_ll_homeadd).performClick();
		final SetHomeAdressActivity h = next(p, SetHomeAdressActivity.class);
		EditText address = (EditText) h.findViewById(R.id.et_homeadress);
		// The address screen starts from the account's current home address before it is edited.
		assertEquals("杭州市", address.getText().toString());
		address.setText("杭州市西湖区龙井路8号");
		h.findViewById(R.id.sethomeadress_save).performClick();
		waitFor(() -> h.isFinishing());
		reopen(p, R.id.personal_tv_homeadd, "杭州市西湖区龙井路8号");
	}
}
