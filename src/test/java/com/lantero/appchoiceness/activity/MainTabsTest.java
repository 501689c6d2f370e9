/*
 * Checks the two tabs of MyTabHost against the test backend. Each tab's activity is built from its
 * tab spec by openTab. One test waits until the recommended list and the category grid have filled
 * from the server's replies. The other test clears the active network before building the host, so
 * that both tab activities come up showing their error panel with the net_problem text.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Robolectric's TabHost keeps the tab specs; each tab's activity is started here as the tab would start it. */
public class MainTabsTest extends AppTest {

	/**
	 * Tab tags are index based, so tab 0 is "ID_0". The indicator label is asserted first. The
	 * content intent's component class is then loaded by name and built with that same intent, so
	 * its extras reach the activity. A missing class is turned into a test failure instead of a
	 * checked exception.
	 */
	private static Activity openTab(MyTabHost host, int i, String label) {
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag("ID_" + i);
		assertEquals(label, ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_tit_txt)).getText());
		Intent intent = shadowOf(spec).getContentAsIntent();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void twoTabsShowRecommendedAppsAndCategories() throws Exception {
		MyTabHost host = Robolectric.buildActivity(MyTabHost.class).setup().get();
		final ChoicenessApp recommended = (ChoicenessApp) openTab(host, 0, "推荐");
		// The list fills asynchronously, so the test waits for more than two rows instead of
		// asserting straight after setup.
		waitFor(() -> ((ListView) recommended.findViewById(R.id.activitylistview)).getCount() > 2);
		assertEquals("精品推荐", ((TextView) recommended.findViewById(R.id.title)).getText());

		final Classify_GV categories = (Classify_GV) openTab(host, 1, "应用");
		// The category grid is expected to reach exactly five items once its data has arrived.
		waitFor(() -> ((GridView) categories.findViewById(R.id.gv_apprecommend)).getCount() == 5);
		assertEquals(View.VISIBLE, categories.findViewById(R.id.gv_apprecommend).getVisibility());
	}

	@Test
	public void withoutNetworkTheTabsShowTheirErrorPanel() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before MyTabHost is built means both tab activities start
		// with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyTabHost host = Robolectric.buildActivity(MyTabHost.class).setup().get();
		for (int i = 0; i < 2; i++) {
			View panel = openTab(host, i, i == 0 ? "推荐" : "应用").findViewById(R.id.include_net_wantcry);
			assertEquals(View.VISIBLE, panel.getVisibility());
			assertTrue(texts(panel).contains(host.getString(R.string.net_problem)));
		}
	}
}
