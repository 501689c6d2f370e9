/*
 * Checks the about screen opened from the settings. It covers the version label and the spoken
 * prompt, the page each row opens with the asset or remote URL loaded into that page's WebView,
 * and the offer of network settings when there is no network.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AboutTest extends AppTest {

	static String page(Activity a, int webView) {
		// The last URL the WebView's shadow saw loaded.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	static AboatVersion openAbout() {
		// Opens the about screen the way the user does, through the settings row; next asserts the
		// class of the launched screen.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_setting_about).performClick();
		return (AboatVersion) next(setting, AboatVersion.class);
	}

	@Test
	public void aboutShowsTheVersionAndOpensEachPage() {
		// Cleared first, so the log check sees only this screen's logs.
		ShadowLog.clear();
		AboatVersion about = openAbout();
		assertEquals("版本号 V1.0", ((TextView) about.findViewById(R.id.tv_aboat_version)).getText());
		// the screen's voice prompt went through the speech engine
		assertTrue(ShadowLog.getLogsForTag("msg").stream().anyMatch(l -> l.msg.equals("onPlayBegin")));

		// Each row is clicked and followed at once, because next takes the launch off the queue
		// and the following check then sees only the next row's launch.
		about.findViewById(R.id.ll_aboat_version_new_function).performClick();
		assertTrue(next(about, NewFunctionActivity.class).findViewById(R.id.iv_newfunction_back).isShown());
		about.findViewById(R.id.ll_aboat_version_service).performClick();
		assertEquals("file:///android_asset/about_us.htm", page(next(about, IntroduceActivity.class), R.id.introdurce_aboutus));
		about.findViewById(R.id.ll_aboat_version_hide).performClick();
		assertEquals("file:///android_asset/privacy_policy.htm", page(next(about, PrivacyPolicy.class), R.id.wv_private));
		about.findViewById(R.id.ll_aboat_version_versioninfo).performClick();
		assertEquals("file:///android_asset/about_copyright.htm", page(next(about, VersionInfoActivity.class), R.id.wv_versioninfo));
	}

	@Test
	public void withoutNetworkThePagesOfferTheQuickSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network for the rest of this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		AboatVersion about = openAbout();
		about.findViewById(R.id.ll_aboat_version_hide).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未检查到网络，是否去设置网络", shadowOf(dialog).getMessage().toString());
		// Nothing is launched while the dialog is up.
		assertNull(shadowOf(about).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted to the main thread before looking for the
		// launch.
		shadowOf(Looper.getMainLooper()).idle();
		next(about, QuickSetActivity.class);
	}

	@Test
	public void serviceAgreementOpensItsRemotePage() {
		ServiceAgreement a = Robolectric.buildActivity(ServiceAgreement.class).setup().get();
		assertEquals("http://app.service-portal.example/app/about/service.html", page(a, R.id.wv_service));
	}
}
