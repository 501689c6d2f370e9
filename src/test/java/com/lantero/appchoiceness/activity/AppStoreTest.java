/*
 * Base for the app-store tests: before each test it takes the Robolectric application and empties
 * BaseActivity's static download collections, and it gives subclasses helpers that register a user
 * over HTTP, feed packages to the shadow package manager and find list rows by their title. A test
 * calls login before anything that needs a logged-in user. apkContains stands for the apk that
 * will land at an app's download path, and install stands for a package present on the device with
 * a launcher activity. The row helpers lay a ListView out fully first, because only laid-out rows
 * exist as child views.
 */
package com.lantero.appchoiceness.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.FileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the app-store tests: a fresh logged-in user, the host's package manager, list rows. */
public abstract class AppStoreTest extends AppTest {

	Application app;

	/**
	 * The three collections are static on BaseActivity, so without this step a task or state from
	 * an earlier test would still sit under the same app id.
	 */
	@Before
	public void clearTasks() {
		app = RuntimeEnvironment.getApplication();
		BaseActivity.listTask.clear();
		BaseActivity.downstates.clear();
		BaseActivity.downingAppList.clear();
	}

	/** Registers a fresh phone through appreglogin (it becomes the server's last user seen) and stores it as LoginTask does. */
	String login() throws Exception {
		// A new number on every call, so each test registers a user of its own: e.g. a nanoTime
		// whose last eight digits are 00012345 gives 13500012345.
		String phone = String.format("135%08d", Math.abs(System.nanoTime()) % 100000000L);
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URI_LOGIN).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(("mobile=" + phone + "&regfrom=3").getBytes("UTF-8"));
		}
		try (InputStream is = c.getInputStream()) {
			// The \A delimiter makes next() return the whole body at once; a reply without a user
			// object throws and fails the test.
			JSONObject user = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next()).getJSONObject("user");
			UserInfoSp sp = UserInfoSp.getInstance(app);
			sp.setUserPhone(phone);
			sp.setUserPassword(user.getString("user_pwd"));
			sp.setIsLogin(true);
		}
		return phone;
	}

	static PackageInfo pkg(String name, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = name;
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = name;
		// The label is the package name, which is why the tests look up rows of downloaded or
		// installed apps by package name.
		pi.applicationInfo.nonLocalizedLabel = name;
		pi.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
		return pi;
	}

	/** What the host's parser reads from the downloaded apk of an app. */
	void apkContains(long appid, String name, int versionCode) {
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(FileUtil.getApkPathFromAppId(appid), pkg(name, versionCode));
	}

	/** The host installs a package with a launcher activity. */
	void install(String name, int versionCode) {
		shadowOf(app.getPackageManager()).installPackage(pkg(name, versionCode));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = name;
		ri.activityInfo.name = name + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name), ri);
	}

	/** Lays the list out tall enough for every row and returns the row showing the title. */
	static View row(ListView lv, int titleId, String title) {
		// An exact 8000-pixel height makes the ListView create a child view for every row, since
		// rows beyond the laid-out height have no view to search.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(titleId);
			if (t != null && title.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title + " in\n" + texts(lv));
	}

	static View row(ListView lv, String title) {
		return row(lv, R.id.tv_title_item, title);
	}

	static String btn(View row) {
		return ((TextView) row.findViewById(R.id.btn_item)).getText().toString();
	}

	/** Clicks the footer ("加载更多") of an XListView. */
	static void loadMore(ListView lv) {
		// With ten rows plus header and footer the count is 12, so the footer is position 11; a
		// fresh view is built for it and its first child is clicked.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		((ViewGroup) footer).getChildAt(0).performClick();
	}
}
