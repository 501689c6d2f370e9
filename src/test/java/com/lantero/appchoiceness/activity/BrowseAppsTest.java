/*
 * Drives the browsing screens against the test server: the recommended tab with paging, settings,
 * detail and the exit dialog; the category grid with its no-network panel and cached categories; a
 * category list paging to its end; rankings; and an app's detail page with its expandable texts,
 * share, and screenshot viewer. Offline behaviour is produced by clearing the shadow
 * ConnectivityManager's active network and restoring the saved NetworkInfo afterwards. The
 * rankings test points two static endpoint URLs elsewhere and puts them back in a finally block,
 * since later tests read the same static fields.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.view.HorizontalListView;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BrowseAppsTest extends AppStoreTest {

	/** The colour in the middle of a drawable's picture. */
	private int colour(int drawable) throws Exception {
		// ImageIO decodes the raw resource on the test JVM; the ARGB value of the centre pixel
		// stands for the dot's colour.
		BufferedImage image = ImageIO.read(app.getResources().openRawResource(drawable));
		return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
	}

	/**
	 * Back shows a two-button dialog; the activity must not be finishing before confirm and must
	 * be finishing after it, so the exit happens only through the confirm button.
	 */
	private static void confirmExit(BaseActivity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_two_btn_tips_dialog_content).getRootView();
		assertTrue(texts(dialog).contains("确定退出软件吗？"));
		assertTrue(!a.isFinishing());
		dialog.findViewById(R.id.tv_two_btn_tips_dialog_confirm).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void recommendedTabListsTwoPagesAndLeadsToSettingsDetailAndExit() throws Exception {
		MyTabHost host = Robolectric.buildActivity(MyTabHost.class).setup().get();
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag("ID_0");
		// The first tab's content intent is built into its own activity so its list can be driven
		// and inspected directly.
		ChoicenessApp a = Robolectric.buildActivity(ChoicenessApp.class, shadowOf(spec).getContentAsIntent()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.activitylistview);
		waitFor(() -> lv.getCount() > 2);
		assertEquals(10 + 2, lv.getCount()); // 10 a page, plus the header and the footer
		View first = row(lv, "大字手电筒");
		assertEquals("0.1M", ((TextView) first.findViewById(R.id.tv_percentage_item)).getText());
		assertEquals("下载", btn(first));
		row(lv, "健步走");

		loadMore(lv);
		// The second page adds a single row, 11 in all, so the next load-more has nothing left:
		// the nomore toast shows and the count stays at 11 + 2.
		waitFor(() -> lv.getCount() == 11 + 2);
		row(lv, "大字新闻");
		loadMore(lv);
		waitFor(() -> toast().equals(a.getString(R.string.nomore)));
		assertEquals(11 + 2, lv.getCount());

		a.findViewById(R.id.tv_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Clicking a row opens the detail screen with that app's id, 102 for this title.
		row(lv, "放大镜").performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RecomAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102L, detail.getLongExtra("id", 0));
		confirmExit(a);
	}

	@Test
	public void categoriesLoadCacheOpenAListAndRecoverFromNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the real network can be restored later in the test.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Classify_GV a = Robolectric.buildActivity(Classify_GV.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gv_apprecommend);
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_net_wantcry).getVisibility());
		// While offline, refresh only shows the net_problem toast, and the set-network link opens
		// the wireless settings.
		a.findViewById(R.id.tv_refresh).performClick();
		assertEquals(a.getString(R.string.net_problem), toast());
		a.findViewById(R.id.tv_setnetwork).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		shadowOf(cm).setActiveNetworkInfo(net);
		a.findViewById(R.id.tv_refresh).performClick();
		// Once online again, refresh loads five categories, hides the error panel and stores the
		// raw reply under "classify" in the indexCache preferences.
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 5);
		assertEquals(View.GONE, a.findViewById(R.id.include_net_wantcry).getVisibility());
		assertTrue(a.getSharedPreferences("indexCache", 0).getString("classify", "").length() > 0);

		// offline again, a new start shows the cached categories
		shadowOf(cm).setActiveNetworkInfo(null);
		// Started offline, this second instance fills its grid from that cache instead of showing
		// the error panel.
		Classify_GV cached = Robolectric.buildActivity(Classify_GV.class).setup().get();
		assertEquals(5, ((GridView) cached.findViewById(R.id.gv_apprecommend)).getCount());
		assertEquals(View.VISIBLE, cached.findViewById(R.id.gv_apprecommend).getVisibility());
		GridView cachedGrid = (GridView) cached.findViewById(R.id.gv_apprecommend);
		// Position 1 with id 1 is the second category, which carries id 2 and its name into the
		// list screen.
		cachedGrid.performItemClick(cachedGrid, 1, 1);
		Intent cachedList = shadowOf(cached).getNextStartedActivity();
		assertEquals(2, cachedList.getIntExtra("id", 0));
		assertEquals("健康养生", cachedList.getStringExtra("name"));
		shadowOf(cm).setActiveNetworkInfo(net);

		grid.performItemClick(grid, 1, 1);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("id", 0));
		assertEquals("健康养生", list.getStringExtra("name"));
		confirmExit(a);
	}

	@Test
	public void categoryListPagesToItsEnd() throws Exception {
		Intent in = new Intent(app, AppListActivity.class).putExtra("id", 1).putExtra("name", "常用工具");
		ActivityController<AppListActivity> c = Robolectric.buildActivity(AppListActivity.class, in).setup();
		AppListActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.activitylistview);
		assertEquals("常用工具", ((TextView) a.findViewById(R.id.title)).getText());
		// The settings entry shown on the tab screens is hidden on a category list.
		assertEquals(View.GONE, a.findViewById(R.id.tv_setting).getVisibility());
		waitFor(() -> lv.getCount() == 10 + 2);
		row(lv, "大字计算器");
		row(lv, "通讯录备份");
		loadMore(lv);
		// This category has 12 apps: ten on the first page, two on the second, and a third
		// load-more only toasts.
		waitFor(() -> lv.getCount() == 12 + 2);
		row(lv, "指南针");
		loadMore(lv);
		waitFor(() -> toast().equals("没有更多了"));
		assertEquals(12 + 2, lv.getCount());
		a.back(null);
		assertTrue(a.isFinishing());
		// back(null) finishes the activity, but it stays in BaseActivity.activities until destroy
		// removes it.
		assertTrue(BaseActivity.activities.contains(a));
		c.pause().stop().destroy();
		assertFalse(BaseActivity.activities.contains(a));
	}

	@Test
	public void rankingRefreshesFromItsPanelAndAReplyThatIsNoListShowsThePanelOnRankingAndCategories() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RankingsActivity r = Robolectric.buildActivity(RankingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, r.findViewById(R.id.include_net_wantcry).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		r.findViewById(R.id.tv_refresh).performClick();
		ListView lv = (ListView) r.findViewById(R.id.activitylistview);
		waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getCount() > 2);

		// the server answers {"status":0} instead of a list
		String ranking = Constant.URI_USERRANKINGS, cate = Constant.URI_APPTYPE;
		// Both static URLs now name an endpoint that answers with no list; they are put back in
		// finally so later tests use the real ones.
		Constant.URI_USERRANKINGS = Constant.URI_APPTYPE = cate.replace("appsoft_cate", "appsoft_none");
		try {
			RankingsActivity bad = Robolectric.buildActivity(RankingsActivity.class).setup().get();
			waitFor(() -> bad.findViewById(R.id.include_net_wantcry).getVisibility() == View.VISIBLE);
			// A reply that is no list shows the error panel with net_notgood and with the refresh
			// part hidden, which is what tells it apart from the offline case.
			assertEquals(View.GONE, bad.findViewById(R.id.include_net_refresh).getVisibility());
			assertEquals(bad.getString(R.string.net_notgood), text(bad, R.id.tv_badmsg));
			Classify_GV c = Robolectric.buildActivity(Classify_GV.class).setup().get();
			waitFor(() -> c.findViewById(R.id.include_net_wantcry).getVisibility() == View.VISIBLE);
			c.findViewById(R.id.tv_refresh).performClick();
			// Refreshing the categories against the same endpoint lands on the error panel again.
			waitFor(() -> c.findViewById(R.id.include_net_wantcry).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, c.findViewById(R.id.include_net_refresh_recommend).getVisibility());
		} finally {
			Constant.URI_USERRANKINGS = ranking;
			Constant.URI_APPTYPE = cate;
		}
	}

	/**
	 * Waits until the content view is visible, which happens only after the detail reply has
	 * arrived and been bound.
	 */
	private RecomAppDetailActivity detail(long id) throws Exception {
		Intent in = new Intent(app, RecomAppDetailActivity.class).putExtra("id", id);
		RecomAppDetailActivity d = Robolectric.buildActivity(RecomAppDetailActivity.class, in).setup().get();
		waitFor(() -> d.findViewById(R.id.ll_contentview).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void detailShowsTheTappedAppAndExpandsItsTexts() throws Exception {
		RecomAppDetailActivity d = detail(107);
		assertEquals("万年历", ((TextView) d.findViewById(R.id.tv_recommend_name)).getText());
		assertEquals("0.1M", ((TextView) d.findViewById(R.id.tv_recommend_size)).getText());
		assertTrue(((TextView) d.findViewById(R.id.tv_recommend_count)).getText().toString().endsWith("次下载"));
		assertEquals("农历节气黄历都能查", ((TextView) d.findViewById(R.id.tv_recommend_reason)).getText().toString());
		assertEquals(3, ((HorizontalListView) d.findViewById(R.id.hl_recommend)).getAdapter().getCount());
		assertEquals("下载", d.btn_start.getText());

		TextView intro = (TextView) d.findViewById(R.id.tv_introduction);
		TextView reason = (TextView) d.findViewById(R.id.tv_recommend_reason);
		// Collapsed the introduction shows 3 lines and expanded 200; the recommendation reason
		// collapses back to 2, not 3.
		assertEquals(3, intro.getMaxLines());
		d.findViewById(R.id.ll_recommend_open).performClick();
		assertEquals(200, intro.getMaxLines());
		assertEquals("收起", ((TextView) d.findViewById(R.id.tv_recommend_open)).getText());
		d.findViewById(R.id.ll_recommend_open).performClick();
		assertEquals(3, intro.getMaxLines());
		assertEquals("展开", ((TextView) d.findViewById(R.id.tv_recommend_open)).getText());
		d.findViewById(R.id.ll_recommend_reason_open).performClick();
		assertEquals(200, reason.getMaxLines());
		assertEquals("收起", ((TextView) d.findViewById(R.id.tv_recommend_reason_open)).getText());
		d.findViewById(R.id.ll_recommend_reason_open).performClick();
		assertEquals(2, reason.getMaxLines());

		d.back(null);
		assertTrue(d.isFinishing());
	}

	@Test
	public void detailOfAnAppNoLongerInTheStoreShowsTheErrorPanel() throws Exception {
		// Id 999 is unknown to the server, so the detail falls into the error panel instead of its
		// content.
		Intent in = new Intent(app, RecomAppDetailActivity.class).putExtra("id", 999L);
		RecomAppDetailActivity d = Robolectric.buildActivity(RecomAppDetailActivity.class, in).setup().get();
		waitFor(() -> d.findViewById(R.id.include_net_wantcry).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.include_net_refresh_recommend).getVisibility());
		assertEquals(d.getString(R.string.net_notgood), text(d, R.id.tv_badmsg));
		// On this panel the set-network link closes the detail instead of opening settings.
		d.findViewById(R.id.tv_setnetwork).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void shareHandsTheAppStoreToTheSystemChooser() throws Exception {
		RecomAppDetailActivity d = detail(103);
		TextView share = (TextView) d.findViewById(R.id.tv_setting);
		assertEquals("分享", share.getText());
		share.performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real SEND intent in EXTRA_INTENT; its text carries the store's
		// share link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.oldapps.example/index.php?ctl=app&act=appshardreg"));
	}

	@Test
	public void tappedScreenshotOpensTheViewerAtThatPicture() throws Exception {
		RecomAppDetailActivity d = detail(104);
		HorizontalListView strip = (HorizontalListView) d.findViewById(R.id.hl_recommend);
		// Tapping the second screenshot opens the viewer at index 1 of the three pictures.
		strip.performItemClick(strip, 1, 1);
		Intent in = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), in.getComponent().getClassName());
		ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewPager_recommend);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		LinearLayout dots = (LinearLayout) v.findViewById(R.id.layout_recommend);
		assertEquals(3, dots.getChildCount());
		// The dot at the current page shows page_2 and the others page_1; after moving to page 2
		// the lit dot moves with it.
		assertEquals(R.drawable.page_2, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_1, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_2, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_1, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// the lit dot shows on the white of a picture and stands apart from the others
		assertNotEquals(0xffffffff, colour(R.drawable.page_2));
		assertNotEquals(colour(R.drawable.page_1), colour(R.drawable.page_2));
		// Tapping a picture closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(v.isFinishing());
	}
}
