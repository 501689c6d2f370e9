/*
 * Tests the update check started from the About screen. check opens About, clicks the check
 * button, captures the service intent that click starts, verifies its id 70 and version "1.0",
 * optionally replaces the version and then runs AppUpdateService's handler directly. Results reach
 * the UI through the main looper, so the tests wait for the dialog or toast afterwards. One test
 * follows a newer version through its dialog and a download whose progress shows in a
 * notification, ending with no apk and no installer; the other covers an up-to-date version and a
 * missing network.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;
import com.miriria.appupdater.serevice.AppUpdateService;
import com.miriria.appupdater.view.TitleAndTwoBtnTipsDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AppUpdateTest extends AppTest {

	private static Intent check(String version) {
		AboatVersion about = AboutTest.openAbout();
		// Cleared first so that the next started service is the one this click started, not one
		// left from opening About.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		about.findViewById(R.id.ib_rl_bt_check).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), intent.getComponent().getClassName());
		assertEquals(70, intent.getIntExtra("id", 0));
		assertEquals("1.0", intent.getStringExtra("version"));
		// Passing "1.2" makes the service compare against that version instead of the "1.0" About
		// sent; null keeps "1.0" and so yields the newer-version dialog.
		if (version != null) {
			intent.putExtra("version", version);
		}
		// handleIntent runs on the test thread; anything the service posts to the main looper
		// appears only after the looper runs.
		Robolectric.buildIntentService(AppUpdateService.class, intent).create().handleIntent();
		return intent;
	}

	@Test
	public void aNewerVersionIsOfferedAndAnApkFailingTheSignatureCheckIsNotInstalled() throws Exception {
		// Mounted external storage is needed because the apk is saved under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		check(null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TitleAndTwoBtnTipsDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = texts(dialog.getWindow().getDecorView());
		// The dialog's text opens with the title string followed by the numbered change notes the
		// server returns.
		assertTrue(shown, shown.startsWith(app.getString(R.string.wht_update_titlefornewversion) + "\n1. 新增金币商城\n2. 签到送金币"));
		assertEquals(app.getString(R.string.wht_update_update), ((TextView) dialog.findViewById(R.id.tv_update)).getText());

		// confirming downloads the APK with the progress in a notification; the archive is no APK of this app
		File apk = new File(Environment.getExternalStorageDirectory(), "com.appvendor.update/1.2.apk");
		dialog.findViewById(R.id.tv_update).performClick();
		assertFalse(dialog.isShowing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean progress = false;
		// Up to 300 rounds of 30 ms, about nine seconds. Main-looper tasks run one at a time and
		// notification 1024 is checked after each, so a progress notification shown and cancelled
		// within the same batch of tasks is still seen; the loop ends once progress was seen and
		// the notifications are empty again.
		for (int i = 0; i < 300 && !(progress && shadowOf(nm).getAllNotifications().isEmpty()); i++) {
			while (!looper.isIdle()) {
				looper.runOneTask();
				if (!shadowOf(nm).getAllNotifications().isEmpty()) {
					assertEquals(R.layout.notification_downloader, shadowOf(nm).getNotification(1024).contentView.getLayoutId());
					progress = true;
				}
			}
			Thread.sleep(30);
		}
		assertTrue(progress);
		// The cleared notification, the absent apk and no started activity together show the
		// rejected archive was dropped instead of being handed to an installer.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theCheckSaysWhenThereIsNoNewerVersionOrNoNetwork() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check("1.2");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已是最新版本", toast());
		assertNull(ShadowDialog.getLatestDialog());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these tests model being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Reset so that the toast read below cannot be the one from the first check.
		ShadowToast.reset();
		check(null);
		// Idling once is enough here: the net_problem toast is already on the main looper after
		// handleIntent returns, so no waitFor is needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_problem), toast());
	}
}
