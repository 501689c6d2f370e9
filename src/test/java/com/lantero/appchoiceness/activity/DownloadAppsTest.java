/*
 * Follows downloads from start to launch against the test server. A list row, the detail screen
 * and the updates screen each start a download through a mobile-data warning dialog, and the
 * button text moves through waiting, pause, continue, install and open. Progress is seen through
 * BaseActivity's static listTask and downstates maps and the file at FileUtil.getApkPathFromAppId,
 * and the end of a download through the DB record and the downapklog preferences. Failures are
 * forced by putting a directory where the apk must be written; pauses by holding up the server or
 * by holding AsyncTask runnables in a list. Other tests cover the download manager's history, the
 * update list and the uninstall list reacting to package-removed broadcasts.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.dao.DownedAppRecordDBDao;
import com.lantero.appchoiceness.service.DownloadService;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.MultipleDownAsync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class DownloadAppsTest extends AppStoreTest {

	@After
	public void realExecutor() {
		// Undoes the executor override of the detail test so later tests run AsyncTasks on the
		// real executor.
		ShadowPausedAsyncTask.reset();
	}

	private AppListActivity toolsList() throws Exception {
		Intent in = new Intent(app, AppListActivity.class).putExtra("id", 1).putExtra("name", "常用工具");
		AppListActivity a = Robolectric.buildActivity(AppListActivity.class, in).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.activitylistview);
		// More than two items means at least one app row has arrived besides the header and
		// footer.
		waitFor(() -> lv.getCount() > 2);
		return a;
	}

	private static ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.activitylistview);
	}

	/** Binds the rows again, as scrolling does. */
	private static View rebind(ListView lv, String title) {
		((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		return row(lv, title);
	}

	private static void click(View row) {
		row.findViewById(R.id.btn_item).performClick();
	}

	/** The mobile-data warning: "继续下载". */
	private static String downOverMobileData() {
		View d = ShadowDialog.getLatestDialog().findViewById(R.id.btn_canceldown).getRootView();
		String tips = texts(d);
		// Pressing this button goes on with the download; the dialog's texts are returned so a
		// test can check the traffic warning.
		d.findViewById(R.id.btn_canceldown).performClick();
		return tips;
	}

	private static void download(ListView lv, String title) throws Exception {
		click(row(lv, title));
		downOverMobileData();
		// A download counts as done once its row offers install.
		waitFor(() -> btn(row(lv, title)).equals("安装"));
	}

	private static Intent launched(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void listRowDownloadsPausesContinuesInstallsAndOpens() throws Exception {
		String phone = login();
		apkContains(103, "com.example.calculator", 3);
		AppListActivity a = toolsList();
		ListView lv = lv(a);
		String apk = FileUtil.getApkPathFromAppId(103);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Offline, the row's button shows a dialog whose set-network button opens the wireless
		// settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(row(lv, "大字计算器"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_setnetwork).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, launched(a).getAction());
		shadowOf(cm).setActiveNetworkInfo(net);

		click(row(lv, "大字计算器"));
		// the server is slow to answer: the user pauses before any byte came
		synchronized (backend.BackendServer.start(Integer.getInteger("server.port", 18080))) {
			assertTrue(downOverMobileData().contains("您当前使用的是手机网络，下载此应用共需0.1M流量"));
			// The task is queued but not yet running, so the button says waiting and a queue toast
			// shows.
			assertEquals("等待", btn(row(lv, "大字计算器")));
			assertEquals("已加入下载队列，请稍候", toast());
			MultipleDownAsync task = BaseActivity.listTask.get(103L);
			waitFor(() -> task.isDowning());
			// Once the task is downloading, a rebind shows pause; clicking it turns the button to
			// continue and leaves state 2, the same state a failed download leaves.
			View r = rebind(lv, "大字计算器");
			assertEquals("暂停", btn(r));
			click(r);
			assertEquals("继续", btn(r));
			assertEquals(2, (int) BaseActivity.downstates.get(103L));
		}
		waitFor(() -> new File(apk).exists());
		// The sleep and idle give any late callback the chance to overwrite the paused state
		// before it is checked.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, new File(apk).length());
		assertEquals("继续", btn(row(lv, "大字计算器")));

		// Continue restarts the task at once, so the button shows pause before the download
		// completes.
		click(row(lv, "大字计算器"));
		assertEquals("暂停", btn(row(lv, "大字计算器")));
		waitFor(() -> btn(row(lv, "大字计算器")).equals("安装"));
		View r = row(lv, "大字计算器");
		assertEquals(View.GONE, r.findViewById(R.id.progressBar_item).getVisibility());
		// The full 65536-byte apk, the downapklog flag under "103", the task removed from listTask
		// and the DB record with version 1.0.3 and the package name parsed by apkContains together
		// mark a finished download.
		assertEquals(65536, new File(apk).length());
		assertTrue(app.getSharedPreferences("downapklog", 0).getBoolean("103", false));
		assertTrue(!BaseActivity.listTask.containsKey(103L));
		DownedAppRecord rec = DownedAppRecordDBDao.getDBDaoInstance(app).queryRecordByUserPhoneAndAppId(phone, 103);
		assertEquals("1.0.3", rec.getVersion());
		assertEquals("com.example.calculator", rec.getPkgname());

		click(r);
		// Installing is an ACTION_VIEW of the apk file with the package-archive type, started for
		// a result.
		Intent installer = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(apk)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		install("com.example.calculator", 3);
		// After the package is installed, a rebind turns the button to open, and clicking it
		// launches the package's launcher activity.
		click(rebind(lv, "大字计算器"));
		assertEquals("打开", btn(row(lv, "大字计算器")));
		assertEquals("com.example.calculator", launched(a).getPackage());
	}

	@Test
	public void aFailedDownloadTurnsToContinueAndResumesFromTheBytesOnDisk() throws Exception {
		login();
		AppListActivity a = toolsList();
		ListView lv = lv(a);
		File apk = new File(FileUtil.getApkPathFromAppId(104));
		// A directory at the apk's path makes the write fail, so the row falls back to continue
		// with state 2.
		apk.mkdirs(); // the file can't be written
		click(row(lv, "天气预报"));
		downOverMobileData();
		waitFor(() -> btn(row(lv, "天气预报")).equals("继续"));
		assertEquals(2, (int) BaseActivity.downstates.get(104L));

		apk.delete();
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// 20000 zero bytes stand for the part received before the failure; the download must
			// append after them instead of starting over.
			out.write(new byte[20000]); // what came before the failure
		}
		click(row(lv, "天气预报"));
		waitFor(() -> btn(row(lv, "天气预报")).equals("安装"));
		assertEquals(122880, apk.length());
		byte[] head = new byte[20002];
		try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
			f.readFully(head);
		}
		// The first 20000 bytes are still zero while those from offset 20000 hold data, so the
		// resumed download began at the file's length.
		assertEquals(0, head[0] | head[19999]);
		assertTrue(head[20000] != 0 || head[20001] != 0);
	}

	@Test
	public void detailDownloadsWithItsProgressBarAndExits() throws Exception {
		login();
		apkContains(106, "com.example.cleaner", 2);
		Intent in = new Intent(app, RecomAppDetailActivity.class).putExtra("id", 106L);
		RecomAppDetailActivity d = Robolectric.buildActivity(RecomAppDetailActivity.class, in).setup().get();
		waitFor(() -> d.findViewById(R.id.ll_contentview).getVisibility() == View.VISIBLE);

		List<Runnable> held = new ArrayList<Runnable>();
		// Held runnables never run, so the task stays waiting; asking for its state toasts the
		// text checked below, and exit puts the button back to download, sets state 0 and puts a
		// new task object in listTask.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		d.btn_start.performClick();
		downOverMobileData();
		assertEquals("等待", d.btn_start.getText());
		d.startOrStop(null);
		assertEquals("is Downing started?", ShadowToast.getTextOfLatestToast());
		MultipleDownAsync first = BaseActivity.listTask.get(106L);
		d.exit(null);
		assertEquals("下载", d.btn_start.getText());
		assertEquals(0, (int) BaseActivity.downstates.get(106L));
		assertNotSame(first, BaseActivity.listTask.get(106L));

		// From here each AsyncTask runs on its own new thread, so the second download really
		// proceeds.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
		d.btn_start.performClick();
		downOverMobileData();
		waitFor(() -> d.btn_start.getText().equals("安装"));
		// The static progress bar ends at 100 and the bottom download bar stays visible.
		assertEquals(100, RecomAppDetailActivity.progressBar1.getProgress());
		assertEquals(View.VISIBLE, d.ll_bottom_dl.getVisibility());
		d.btn_start.performClick();
		Intent installer = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(new File(FileUtil.getApkPathFromAppId(106))), installer.getData());
		install("com.example.cleaner", 2);
		// Returning RESULT_OK from the installer makes the detail check the device again and offer
		// open.
		shadowOf(d).receiveResult(installer, Activity.RESULT_OK, null);
		assertEquals("打开", d.btn_start.getText());
		d.btn_start.performClick();
		assertEquals("com.example.cleaner", launched(d).getPackage());
	}

	private Intent fromSettings(int item) {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(item).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void downloadManagerListsTheUsersDownloadsWithOpenOrInstall() throws Exception {
		login();
		Intent in = fromSettings(R.id.ll_setting_downloadmanager);
		assertEquals(DownManagerActivity.class.getName(), in.getComponent().getClassName());
		DownManagerActivity none = Robolectric.buildActivity(DownManagerActivity.class, in).setup().get();
		// With no downloads yet for this user, the no-history view shows.
		waitFor(() -> none.findViewById(R.id.ll_nohistory).getVisibility() == View.VISIBLE);

		apkContains(103, "com.example.calculator", 3);
		apkContains(105, "com.example.alarm", 4);
		ListView list = lv(toolsList());
		download(list, "大字计算器");
		download(list, "闹钟提醒");
		install("com.example.calculator", 3);
		// Installed version 1 is older than the downloaded apk's 4, so the alarm offers install
		// while the calculator, at the same version, offers open.
		install("com.example.alarm", 1); // an older alarm is installed

		ActivityController<DownManagerActivity> mc = Robolectric.buildActivity(DownManagerActivity.class, in).setup();
		DownManagerActivity m = mc.get();
		// The history title counts both downloads of this user.
		waitFor(() -> ((TextView) m.findViewById(R.id.tv_historysize)).getText().equals("下载历史(2)"));
		ListView lv = (ListView) m.findViewById(R.id.history_download_mylistview);
		assertEquals("打开", btn(row(lv, "com.example.calculator")));
		assertEquals("安装", btn(row(lv, "com.example.alarm")));
		click(row(lv, "com.example.calculator"));
		assertEquals("com.example.calculator", launched(m).getPackage());
		click(row(lv, "com.example.alarm"));
		assertEquals(Uri.fromFile(new File(FileUtil.getApkPathFromAppId(105))),
				shadowOf(m).getNextStartedActivityForResult().intent.getData());

		// the user logs out elsewhere and comes back: no history, no endless refresh
		sp().setIsLogin(false);
		back(mc);
		waitFor(() -> m.findViewById(R.id.ll_nohistory).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, m.findViewById(R.id.include_net_refresh).getVisibility());

		// The link from the empty history opens the main tab screen and closes the manager.
		m.findViewById(R.id.tv_looklook).performClick();
		Intent tab = launched(m);
		assertEquals(ChoicenessApp.class.getName(), tab.getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	/** The vendor publishes a version of an app on the server: the catalogue names it and its APK changes. */
	private static void publish(long appid, String version) throws Exception {
		// The map read from the object start returns holds the catalogue entries by app id;
		// setting an entry's version field changes what the server reports for that app.
		Field apps = backend.BackendServer.class.getDeclaredField("apps");
		apps.setAccessible(true);
		Object a = ((Map<?, ?>) apps.get(backend.BackendServer.start(0))).get(appid);
		Field v = a.getClass().getDeclaredField("version");
		v.setAccessible(true);
		v.set(a, version);
	}

	/** The user downloaded the flashlight at 1.1.0 and the magnifier and has both installed; then the flashlight's 1.2.0 came out. */
	private String olderFlashlightInstalled() throws Exception {
		String phone = login();
		apkContains(101, "com.example.flashlight", 11);
		apkContains(102, "com.example.magnifier", 21);
		// The flashlight is downloaded while listed as 1.1.0 and 1.2.0 is published afterwards, so
		// its record says 1.1.0 while the server offers 1.2.0; the magnifier has no newer version,
		// so only one update is listed.
		publish(101, "1.1.0");
		ListView list = lv(toolsList());
		download(list, "大字手电筒");
		publish(101, "1.2.0");
		download(list, "放大镜");
		install("com.example.flashlight", 11);
		install("com.example.magnifier", 21);
		return phone;
	}

	@Test
	public void myUpdatesDownloadsTheNewVersionWithProgressThenInstalls() throws Exception {
		String phone = olderFlashlightInstalled();
		File apk = new File(FileUtil.getApkPathFromAppId(101));
		apk.delete();
		File blocker = new File(apk, "x");
		// A file inside a directory named like the apk keeps the first update from writing it.
		blocker.mkdirs(); // at first the file can't be written
		Intent in = fromSettings(R.id.ll_setting_update);
		MyUpdateActivity u = Robolectric.buildActivity(MyUpdateActivity.class, in).setup().get();
		waitFor(() -> ((TextView) u.findViewById(R.id.tv_update_or_uninstall_count)).getText().equals("(1)"));
		ListView lv = (ListView) u.findViewById(R.id.lv_update_or_uninstall);
		View r = row(lv, R.id.tv_update_item_title, "com.example.flashlight");
		TextView b = (TextView) r.findViewById(R.id.btn_update_item_download);
		b.performClick();
		assertEquals("等待", b.getText());
		// Clicking only starts DownloadService; the test builds the service and feeds it the
		// captured intent, giving each start its own start id.
		Intent svc = downloadStart(u);
		assertEquals(101L, svc.getLongExtra("appid", 0));
		DownloadService s = Robolectric.buildService(DownloadService.class, svc).create().get();
		s.onStartCommand(svc, 0, 1);
		// the download fails: the row offers the update again and nothing is installed
		waitFor(() -> b.getText().equals("更新"));
		assertNull(shadowOf(u).getNextStartedActivity());
		// The failed update leaves the record at the old version.
		assertEquals("1.1.0", DownedAppRecordDBDao.getDBDaoInstance(app).queryRecordByUserPhoneAndAppId(phone, 101).getVersion());

		blocker.delete();
		apk.delete();
		b.performClick();
		svc = downloadStart(u);
		s.onStartCommand(svc, 0, 2);
		// After the blocker is removed, the retry completes, its bytes match the apk the server
		// serves, the installer is started and the record moves to 1.2.0.
		waitFor(() -> b.getText().equals("安装"));
		try (InputStream released = new URL("http://www.appsite.example/apk/101.apk").openStream()) {
			assertArrayEquals(released.readAllBytes(), Files.readAllBytes(new File(FileUtil.getApkPathFromAppId(101)).toPath()));
		}
		assertEquals(Intent.ACTION_VIEW, shadowOf(u).getNextStartedActivityForResult().intent.getAction());
		assertEquals("1.2.0", DownedAppRecordDBDao.getDBDaoInstance(app).queryRecordByUserPhoneAndAppId(phone, 101).getVersion());
		// the system restarts the sticky service without an intent, or a start carries no extras: nothing happens
		s.onStartCommand(null, Service.START_FLAG_RETRY, 3);
		s.onStartCommand(new Intent("com.download.service"), 0, 4);
	}

	private static Intent downloadStart(Activity a) {
		Intent svc = shadowOf(a).getNextStartedService();
		// Other services can be started from this screen too, so earlier ones are skipped until
		// the download start shows up.
		while (!"com.download.service".equals(svc.getAction())) {
			svc = shadowOf(a).getNextStartedService();
		}
		return svc;
	}

	@Test
	public void updateScreenListsTheSameUpdatesWhenStarted() throws Exception {
		olderFlashlightInstalled();
		UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		waitFor(() -> ((TextView) u.findViewById(R.id.tv_update_or_uninstall_count)).getText().equals("(1)"));
		ListView lv = (ListView) u.findViewById(R.id.lv_update_or_uninstall);
		View r = row(lv, "com.example.flashlight");
		assertEquals("更新", btn(r));
		// Opening the update screen already puts a task for the flashlight in listTask.
		assertTrue(BaseActivity.listTask.containsKey(101L));
		lv.performItemClick(r, 0, 0);
		Intent detail = launched(u);
		assertEquals(101L, detail.getLongExtra("id", 0));
		// Clicking the row opens its detail with the app's id and flag set to true.
		assertTrue(detail.getBooleanExtra("flag", false));
		// the password goes in the request's body, not in its address
		assertFalse(backend.BackendServer.lastQuery.get("appsoft_down_list").contains("user_pwd"));
	}

	@Test
	public void uninstallListsUserAppsAndDropsTheRemovedOne() throws Exception {
		install("com.example.chess", 5);
		install("com.example.opera", 7);
		install("com.example.radio", 2);
		Intent in = fromSettings(R.id.ll_setting_uninstall);
		ActivityController<UninstallActivity> uc = Robolectric.buildActivity(UninstallActivity.class, in).setup();
		UninstallActivity u = uc.get();
		ListView lv = (ListView) u.findViewById(R.id.lv_update_or_uninstall);
		TextView count = (TextView) u.findViewById(R.id.tv_update_or_uninstall_count);
		// The count shown equals the number of list rows, whatever other user apps the package
		// manager holds.
		int n = lv.getCount();
		assertEquals("(" + n + ")", count.getText());
		row(lv, R.id.tv_uninstall_item_title, "com.example.opera");
		row(lv, R.id.tv_uninstall_item_title, "com.example.chess").findViewById(R.id.btn_uninstall_item_download).performClick();
		// Uninstall is an ACTION_DELETE with a package: Uri, started for a result.
		Intent delete = shadowOf(u).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.chess", delete.getDataString());

		shadowOf(app.getPackageManager()).deletePackage("com.example.chess");
		// The package is removed from the package manager and the broadcast sent, and idling the
		// looper delivers it; the count and list each drop by one and only the removed app's row
		// goes.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("(" + (n - 1) + ")", count.getText());
		assertEquals(n - 1, lv.getCount());
		assertTrue(!texts(lv).contains("com.example.chess"));
		row(lv, R.id.tv_uninstall_item_title, "com.example.opera");

		// the radio is removed in the system's settings: its row goes, not the last tapped one
		shadowOf(app.getPackageManager()).deletePackage("com.example.radio");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.radio")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("(" + (n - 2) + ")", count.getText());
		assertTrue(!texts(lv).contains("com.example.radio"));
		row(lv, R.id.tv_uninstall_item_title, "com.example.opera");
		// Destroying the activity unregisters its UninstallReceiver, so none is left registered
		// with the application.
		uc.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver instanceof UninstallActivity.UninstallReceiver));
	}
}
