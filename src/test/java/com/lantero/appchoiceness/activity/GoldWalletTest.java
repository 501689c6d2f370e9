/*
 * Drives the gold, gift, task and wallet screens end to end under Robolectric against a live test
 * backend. The static helpers first put a user into a known state by posting straight to the
 * backend, then store that user's login in the shared preferences and open the personal centre,
 * from which each test clicks through to the screen under test. Tests share the seed users and the
 * preferences, so a test that spends gold or money reads the balance before acting and checks only
 * the difference. Fresh phones give each test that needs an empty account its own user.
 */
package com.lantero.appchoiceness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantero.appchoiceness.AppTest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;

import backend.BackendServer;
import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gold, gifts, tasks and wallet, each reached from the personal centre of a logged-in user. */
public class GoldWalletTest extends AppTest {
	// seed users (read-only here: 1; changed only here: 2 and 3) and fresh phones of this class
	static final String USER1 = "13800138000", USER2 = "13900139000", USER3 = "13700137000";

	/**
	 * Derives the password the backend expects for a phone: SHA-256 of the phone with a fixed
	 * prefix, of which only the first 16 of the 32 digest bytes are kept, giving 32 lowercase hex
	 * characters. The same value is stored as the saved password in setting, so backend calls and
	 * app calls log in alike.
	 */
	static String token(String mobile) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest(("appsite:" + mobile).getBytes(StandardCharsets.UTF_8));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 16; i++)
			b.append(String.format("%02x", h[i]));
		return b.toString();
	}

	/** A request straight to the backend (for setting up a user's state). */
	static String post(String ctlAct, String mobile, String... kv) throws Exception {
		// ctlAct must hold a slash, as in "app/appsignin"; without one p[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] p = ctlAct.split("/");
		// The login rides in the query string here, while loginInBody checks that the app itself
		// sends it in the body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.appsite.example/index.php?ctl=" + p[0] + "&act=" + p[1]
				+ "&user_name=" + mobile + "&user_pwd=" + token(mobile)).openConnection();
		// The phone is always the first body field; kv adds name and value pairs after it.
		StringBuilder body = new StringBuilder("mobile=" + mobile);
		// kv must have an even length, or kv[i + 1] throws on the last odd name. Only the values
		// are URL-encoded, so names must already be safe in a form body.
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The delimiter "\\A" matches only at the start of input, so the single token is the whole
		// response; an empty body has no token and returns "".
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/**
	 * Registers or logs in the phone through the backend so it exists before the app sees it, and
	 * returns the phone so the call can be nested inside setting.
	 */
	static String fresh(String mobile) throws Exception {
		post("app/appreglogin", mobile);
		return mobile;
	}

	/** Stores the user as the login does and opens the personal centre, which fetches gold and money. */
	static SettingActivity setting(String mobile) throws Exception {
		// The fields set here stand in for what a login writes, so the screen opens as a logged-in
		// user without going through the login screen.
		UserInfoSp sp = sp();
		sp.setUname(mobile);
		sp.setUserPhone(mobile);
		sp.setUserPassword(token(mobile));
		// Clearing the gold first lets the wait below pass only after the personal centre has
		// fetched and written a new value; gold() would otherwise parse a stale or empty string.
		sp.setUserGold("");
		sp.setIsLogin(true);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitFor(() -> sp.getUserGold().length() > 0);
		return a;
	}

	/**
	 * Clicks the view with the given id on the current screen and builds the activity it started,
	 * so calls can be chained from screen to screen.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	/**
	 * Inflates a new row view for adapter position i and joins its texts; for an XListView
	 * position 0 is the header, so the tests read data rows from 1.
	 */
	static String row(ListView lv, int i) {
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	static int rows(ListView lv) {
		// The adapter count includes header and footer views, so they are taken off: an XListView
		// with five data rows, one header and one footer counts 7 and yields 5.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static String tips() {
		// Reads the tips text of the most recent dialog; it throws NullPointerException if no
		// dialog has been shown yet.
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.tv_tips_dialog_tips)).getText().toString();
	}

	static int gold() {
		// Throws NumberFormatException on an empty gold string, which is why setting waits for a
		// value before returning.
		return Integer.parseInt(sp().getUserGold());
	}

	@Test
	public void myGoldShowsFirstGiftsAndTasksAndLeadsOn() throws Exception {
		MyGoldActivity a = open(setting(USER1), R.id.ll_setting_mygold, MyGoldActivity.class);
		ListView gifts = (ListView) a.findViewById(R.id.mygoldMyListviewExchange);
		ListView tasks = (ListView) a.findViewById(R.id.mygoldMyListviewTaskGold);
		// Both lists fill from separate requests, so the test waits for both adapters before
		// counting.
		waitFor(() -> gifts.getAdapter() != null && tasks.getAdapter() != null);
		assertEquals(sp().getUserGold(), text(a, R.id.goldNUM));
		assertEquals(2, gifts.getCount());
		assertTrue(row(gifts, 0).startsWith("老花镜\n"));
		assertTrue(row(gifts, 1).startsWith("保温杯\n"));
		assertEquals(2, tasks.getCount());
		assertTrue(row(tasks, 1).startsWith("累计签到7天\n+金币20"));
		// both lists sit in the scroll view at the height of all their rows
		for (ListView lv : new ListView[] { gifts, tasks }) {
			View r = lv.getAdapter().getView(0, null, lv);
			r.measure(0, 0);
			assertTrue(r.getMeasuredHeight() > 0 && lv.getLayoutParams().height >= 2 * r.getMeasuredHeight());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.sv_contentview).getVisibility());

		// Each later open clicks on the same my gold screen, since building the next screen leaves
		// it as the screen that started it.
		GoldExplainActivity explain = open(a, R.id.tv_setting, GoldExplainActivity.class);
		assertEquals("file:///android_asset/MyGoldInfo.html", shadowOf((WebView) explain.findViewById(R.id.goldExplain)).getLastLoadedUrl());
		open(a, R.id.mygold_history, HistoryDetailActivity.class);
		open(a, R.id.mygold_rankings, RankingsActivity.class);
		open(a, R.id.mygold_giftall, ShowGiftAllActivity.class);
		open(a, R.id.mygold_taskall, ShowTaskAllActivity.class);
	}

	@Test
	public void myGoldOfflineShowsItsPanelAndRefreshes() throws Exception {
		SettingActivity s = setting(USER1);
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored before the refresh.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyGoldActivity a = open(s, R.id.ll_setting_mygold, MyGoldActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_net_wantcry).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sv_contentview).getVisibility());
		assertEquals(a.getString(R.string.net_problem), text(a, R.id.tv_badmsg));

		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.tv_refresh).performClick();
		waitFor(() -> a.findViewById(R.id.sv_contentview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.include_net_wantcry).getVisibility());
	}

	@Test
	public void giftMallRedeemsAGiftAndLowersTheGold() throws Exception {
		SettingActivity s = setting(USER3);
		s.findViewById(R.id.ll_setting_mygold).performClick();
		// follow keeps the controller, unlike open, so the test can come back to this screen later
		// through back.
		ActivityController<MyGoldActivity> myGold = follow(s, MyGoldActivity.class);
		MyGoldActivity g = myGold.get();
		// Read before any redemption, because this seed user's gold changes across runs.
		int before = gold();
		g.findViewById(R.id.mygold_giftall).performClick();
		ActivityController<ShowGiftAllActivity> mallScreen = follow(g, ShowGiftAllActivity.class);
		ShowGiftAllActivity mall = mallScreen.get();
		XListView list = (XListView) mall.findViewById(R.id.activitylistview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, rows(list));
		assertTrue(row(list, 1).startsWith("老花镜\n 200\n"));
		assertTrue(row(list, 5).startsWith("30元话费\n 1400\n"));

		// Position 1 is the first gift after the header, whose row shows a price of 200, the
		// amount checked against the gold below.
		list.performItemClick(null, 1, 1);
		GiftExchangeInfoActivity info = next(mall, GiftExchangeInfoActivity.class);
		assertEquals("老花镜", text(info, R.id.tv_title_item));
		TextView btn = (TextView) info.findViewById(R.id.giftExchange_BottomBtn);
		assertEquals("马上兑换", btn.getText().toString());
		btn.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("兑换成功", shadowOf(d).getMessage().toString());
		assertEquals("兑换成功", btn.getText().toString());
		assertEquals(before - 200, gold());

		// back in the mall, it shows the gift as taken, and its page says so
		back(mallScreen);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertTrue(row(list, 1).endsWith("兑换成功\n"));
		list.performItemClick(null, 1, 1);
		assertFalse(next(mall, GiftExchangeInfoActivity.class).findViewById(R.id.giftExchange_BottomBtn).isClickable());
		// back in my gold, the count is what is left
		back(myGold);
		// The my gold screen shows the lower count on resume without the test fetching anything.
		assertEquals(String.valueOf(before - 200), text(g, R.id.goldNUM));
	}

	@Test
	public void aGiftTheUserCannotAffordSaysSo() throws Exception {
		MyGoldActivity g = open(setting(fresh("15507070001")), R.id.ll_setting_mygold, MyGoldActivity.class);
		ShowGiftAllActivity mall = open(g, R.id.mygold_giftall, ShowGiftAllActivity.class);
		XListView list = (XListView) mall.findViewById(R.id.activitylistview);
		waitFor(() -> list.getAdapter() != null);
		// A new account can't afford the second gift, so its row and its page both say the gold is
		// short.
		assertTrue(row(list, 2).endsWith("金币\n不足\n"));
		list.performItemClick(null, 2, 2);
		GiftExchangeInfoActivity info = next(mall, GiftExchangeInfoActivity.class);
		TextView btn = (TextView) info.findViewById(R.id.giftExchange_BottomBtn);
		assertEquals("金币余额不足", btn.getText().toString());
		assertFalse(btn.isClickable());
	}

	@Test
	public void tasksAreDoneWhenTheCountReachesNum() throws Exception {
		String phone = fresh("15507070002");
		// Signing in through the backend before the screen opens makes the daily task complete on
		// its first load.
		post("app/appsignin", phone);
		MyGoldActivity g = open(setting(phone), R.id.ll_setting_mygold, MyGoldActivity.class);
		ShowTaskAllActivity tasks = open(g, R.id.mygold_taskall, ShowTaskAllActivity.class);
		XListView list = (XListView) tasks.findViewById(R.id.activitylistview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, rows(list));
		assertTrue(row(list, 1).startsWith("每日签到\n+金币5\n"));
		assertTrue(row(list, 1).endsWith("已完成\n"));
		assertTrue(row(list, 2).endsWith("查看\n"));

		list.performItemClick(null, 1, 1);
		CheckTaskActivity done = next(tasks, CheckTaskActivity.class);
		assertEquals("每日签到", text(done, R.id.tv_title_item));
		assertEquals("已完成", text(done, R.id.task_BottomBtn));
		// the row's own button opens an unfinished task
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_item).performClick();
		CheckTaskActivity open = next(tasks, CheckTaskActivity.class);
		assertEquals("累计签到7天", text(open, R.id.tv_title_item));
		assertEquals("未完成", text(open, R.id.task_BottomBtn));
	}

	@Test
	public void taskListsShowATaskDoneWhileTheyWereOpen() throws Exception {
		String phone = fresh("15507070006");
		SettingActivity s = setting(phone);
		s.findViewById(R.id.ll_setting_mygold).performClick();
		ActivityController<MyGoldActivity> myGold = follow(s, MyGoldActivity.class);
		MyGoldActivity g = myGold.get();
		ListView mine = (ListView) g.findViewById(R.id.mygoldMyListviewTaskGold);
		waitFor(() -> mine.getAdapter() != null);
		assertTrue(row(mine, 0).startsWith("每日签到\n") && row(mine, 0).endsWith("查看\n"));
		g.findViewById(R.id.mygold_taskall).performClick();
		ActivityController<ShowTaskAllActivity> tasksScreen = follow(g, ShowTaskAllActivity.class);
		XListView all = (XListView) tasksScreen.get().findViewById(R.id.activitylistview);
		waitFor(() -> all.getAdapter() != null);
		assertTrue(row(all, 1).endsWith("查看\n"));

		// the user signs in for the day, then comes back to each list
		post("app/appsignin", phone);
		back(tasksScreen);
		waitFor(() -> row(all, 1).endsWith("已完成\n"));
		back(myGold);
		waitFor(() -> row(mine, 0).endsWith("已完成\n"));
		// The my gold task list has no header, so position 0 is its first task.
		mine.performItemClick(null, 0, 0);
		assertEquals("已完成", text(next(g, CheckTaskActivity.class), R.id.task_BottomBtn));
	}

	/** Waits for the screen's request to the act and checks that the login went in its body, not its address. */
	static void loginInBody(String act) throws Exception {
		// BackendServer.lastQuery maps each act to the query string of its latest request.
		waitFor(() -> BackendServer.lastQuery.containsKey(act));
		// Removing the entry means the next wait for the same act passes only on a new request.
		String q = BackendServer.lastQuery.remove(act);
		assertFalse(act + ": " + q, q.contains("user_name") || q.contains("user_pwd"));
	}

	@Test
	public void theLoginTravelsInTheBodyNotTheAddress() throws Exception {
		String phone = fresh("15507070007");
		// Cleared so requests from earlier tests can't satisfy the first waits.
		BackendServer.lastQuery.clear();
		MyGoldActivity g = open(setting(phone), R.id.ll_setting_mygold, MyGoldActivity.class);
		// Opening my gold fires both the gift and the task requests, so both are checked before
		// moving on.
		loginInBody("usermarke");
		loginInBody("usertask");
		open(g, R.id.mygold_giftall, ShowGiftAllActivity.class);
		loginInBody("usermarke");
		open(g, R.id.mygold_taskall, ShowTaskAllActivity.class);
		loginInBody("usertask");
		open(g, R.id.mygold_history, HistoryDetailActivity.class);
		loginInBody("user_coin");

		MyWalletActivity w = open(setting(phone), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		open(w, R.id.tv_setting, TransactionDetailsActivity.class);
		loginInBody("user_log");
		w.exchange(null);
		// exchange starts its screen for a result; the test builds that screen from the started
		// intent.
		ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class,
				shadowOf(w).getNextStartedActivityForResult().intent).setup().get();
		loginInBody("usermarke");
		ListView list = (ListView) a.findViewById(R.id.lv_exchange);
		waitFor(() -> list.getCount() == 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_exchange_right).performClick();
		// Tapping an exchange option sends its own submit request under a separate act.
		loginInBody("usermarke_submit");
		w.withdrawals(null);
		// A valid ID number, a card that passes the Luhn check and an amount of 1 let the form get
		// as far as sending the withdrawal request.
		fill(Robolectric.buildActivity(WithdrawalsActivity.class, shadowOf(w).getNextStartedActivityForResult().intent)
				.setup().get(), "11010519491231002X", "79927398713", "1");
		loginInBody("withdraw");
	}

	@Test
	public void historyShowsTheLedgerWithSignedAmounts() throws Exception {
		// The sign-in and the redemption give this seed user two ledger entries, one signed plus
		// and one minus.
		post("app/appsignin", USER2);
		post("global/usermarke_submit", USER2, "id", "302");
		MyGoldActivity g = open(setting(USER2), R.id.ll_setting_mygold, MyGoldActivity.class);
		HistoryDetailActivity h = open(g, R.id.mygold_history, HistoryDetailActivity.class);
		ListView list = (ListView) h.findViewById(R.id.activitylistview);
		assertEquals(sp().getUserGold(), text(h, R.id.historyDetailGoldNUM));
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		// The ledger lists the newest entry first, so the redemption posted last is row 0.
		String redeem = row(list, 0), sign = row(list, 1);
		assertTrue(redeem, redeem.contains("保温杯") && redeem.endsWith("-300\n"));
		assertTrue(sign, sign.endsWith("+5\n"));

		// a user with no ledger gets an empty list
		g = open(setting(fresh("15507070003")), R.id.ll_setting_mygold, MyGoldActivity.class);
		HistoryDetailActivity empty = open(g, R.id.mygold_history, HistoryDetailActivity.class);
		ListView list2 = (ListView) empty.findViewById(R.id.activitylistview);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals(0, list2.getCount());
	}

	@Test
	public void rankingListsUsersByGoldWithTopTenBadges() throws Exception {
		MyGoldActivity g = open(setting(USER1), R.id.ll_setting_mygold, MyGoldActivity.class);
		RankingsActivity r = open(g, R.id.mygold_rankings, RankingsActivity.class);
		XListView list = (XListView) r.findViewById(R.id.activitylistview);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(rows(list) >= 4);
		// Starting from Integer.MAX_VALUE lets the first row pass; every later row must hold no
		// more gold than the one above it.
		int last = Integer.MAX_VALUE;
		// Loops over adapter positions 1 to rows inclusive, skipping the header at 0, so i is also
		// the rank; only ranks 1 to 10 show a badge.
		for (int i = 1; i <= rows(list); i++) {
			View v = list.getAdapter().getView(i, null, list);
			int gold = Integer.parseInt(((TextView) v.findViewById(R.id.tv_gold_item)).getText().toString());
			assertTrue(gold <= last);
			last = gold;
			ImageView badge = (ImageView) v.findViewById(R.id.item_ranking_tag);
			assertEquals(i <= 10 ? View.VISIBLE : View.GONE, badge.getVisibility());
		}
		ImageView first = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_ranking_tag);
		assertEquals(R.drawable.rankings1, shadowOf(first.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void walletShowsTheBalanceAndLeadsOn() throws Exception {
		MyWalletActivity w = open(setting(USER1), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		assertEquals("¥" + sp().getUserMoney(), text(w, R.id.tv_my_wallet_money));
		// Recharge isn't offered; it only shows a tips dialog.
		w.recharge(null);
		assertEquals("对不起,系统暂时不支持充值!", tips());
		open(w, R.id.tv_setting, TransactionDetailsActivity.class);
		w.withdrawals(null);
		assertEquals(WithdrawalsActivity.class.getName(), shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());
		w.exchange(null);
		Intent ex = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(ExchangeActivity.class.getName(), ex.getComponent().getClassName());
		// back from a screen that changed the money
		int money = sp().getUserMoney();
		sp().setUserMoney(money + 7);
		// A cancelled result still refreshes the balance shown.
		shadowOf(w).receiveResult(ex, Activity.RESULT_CANCELED, null);
		assertEquals("¥" + (money + 7), text(w, R.id.tv_my_wallet_money));
		sp().setUserMoney(money);
	}

	/**
	 * Fills the ID card, bank card and amount fields and submits through the screen's next
	 * handler; the result shows up as a toast, a dialog or a request.
	 */
	static WithdrawalsActivity fill(WithdrawalsActivity a, String id, String card, String money) {
		((EditText) a.findViewById(R.id.et_withdrawals_id_card)).setText(id);
		((EditText) a.findViewById(R.id.et_withdrawals_bank_card)).setText(card);
		((EditText) a.findViewById(R.id.et_withdrawals_current_balance)).setText(money);
		a.next(null);
		return a;
	}

	@Test
	public void withdrawalChecksTheCardsAndDeductsTheMoney() throws Exception {
		MyWalletActivity w = open(setting(USER3), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		int money = sp().getUserMoney();
		w.withdrawals(null);
		WithdrawalsActivity a = Robolectric.buildActivity(WithdrawalsActivity.class,
				shadowOf(w).getNextStartedActivityForResult().intent).setup().get();
		// The name field comes filled with the stored user name, which setting sets to the phone.
		assertEquals(USER3, text(a, R.id.et_withdrawals_real_name));

		// An empty ID number is refused with the general input error before the card rules run.
		fill(a, "", "4111111111111111", "5");
		assertEquals("您的输入有误!", tips());

		// A lowercase check character is accepted like an uppercase one.
		fill(a, "11010519491231002x", "4111111111111111", "5");
		// The money only drops after the backend answers, so the test polls for the 5 taken off.
		waitFor(() -> sp().getUserMoney() == money - 5);
		assertTrue(tips().startsWith("你已经申请提现成功"));
		// Confirming the success dialog closes the withdrawal screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_dialog_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void idCardAndBankCardRules() throws Exception {
		MyWalletActivity w = open(setting(USER1), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		int money = sp().getUserMoney();
		w.withdrawals(null);
		WithdrawalsActivity a = Robolectric.buildActivity(WithdrawalsActivity.class,
				shadowOf(w).getNextStartedActivityForResult().intent).setup().get();
		// Each pair is an ID number that breaks one rule and the toast text expected for it.
		String[][] refused = { { "11010519491231002", "身份证号码长度应该为18位。" },
				{ "1101051949123100AX", "身份证号码前17位应该都是数字。" },
				{ "010105194912310028", "身份证地区编码错误。" },
				{ "110105194902300028", "身份证生日无效。" },
				{ "110105299912310028", "身份证生日无效。" },
				{ "110105194912310021", "身份证校验码错误。" } };
		for (String[] c : refused) {
			fill(a, c[0], "4111111111111111", "1");
			// The ID number goes in as the assertion message so a failing case names itself.
			assertEquals(c[0], c[1], text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
		}
		// Luhn: one changed digit or two swapped digits are caught
		for (String card : new String[] { "6222020200000000011", "4111111111111121", "79927398731" }) {
			fill(a, "11010519491231002X", card, "1");
			assertEquals(card, "银行卡账号输入有误!", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
		}
		// Cleared so the wait below can't be met by a toast from the cases above.
		ShadowToast.reset();
		// Valid cards with an amount of 0 get past the card checks and reach the amount check,
		// which answers with a dialog rather than a toast.
		fill(a, "11010519491231002X", "79927398713", "0");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("请输入正确的提现金额", tips());
		// A refused withdrawal leaves the stored money as it was.
		assertEquals(money, sp().getUserMoney());
	}

	@Test
	public void exchangeTurnsGoldIntoMoney() throws Exception {
		MyWalletActivity w = open(setting(USER3), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		int gold = gold(), money = sp().getUserMoney();
		w.exchange(null);
		ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class,
				shadowOf(w).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_exchange);
		waitFor(() -> list.getCount() == 3);
		assertEquals("100金币可兑换", text(list.getAdapter().getView(0, null, list), R.id.tv_exchange_title));
		assertEquals("850金币可兑换", text(list.getAdapter().getView(2, null, list), R.id.tv_exchange_title));

		// The first option costs 100 gold and adds 1 to the money, so 100 gold become 1 unit of
		// money.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_exchange_right).performClick();
		waitFor(() -> gold() == gold - 100);
		assertEquals(money + 1, sp().getUserMoney());
		assertEquals(a.getString(R.string.exchangeSuccessed), tips());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_dialog_ok).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * Reads a TextView by id inside a view, such as a row built from an adapter; it throws
	 * ClassCastException if that id is not a TextView.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void exchangeWithoutEnoughGoldIsRefused() throws Exception {
		MyWalletActivity w = open(setting(fresh("15507070004")), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		w.exchange(null);
		ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class,
				shadowOf(w).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_exchange);
		waitFor(() -> list.getCount() == 3);
		// the button of a sum the user can't afford takes no taps
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_exchange_right).isClickable());
		// The dialog shown before the tap is kept so the wait passes only on a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		// performClick still runs the click listener on a view that is not clickable, so the
		// screen's own refusal is what is checked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_exchange_right).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals(a.getString(R.string.goldIsNotEnough), tips());
		// A refused exchange leaves this account's gold at zero.
		assertEquals("0", sp().getUserGold());
	}

	@Test
	public void transactionDetailsArePagedWithLoadMore() throws Exception {
		// Eleven withdrawals of 1 each give more than one page of ten rows.
		for (int i = 0; i < 11; i++)
			post("global/withdraw", USER3, "money", "1", "cardno", "4111111111111111");
		MyWalletActivity w = open(setting(USER3), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		TransactionDetailsActivity t = open(w, R.id.tv_setting, TransactionDetailsActivity.class);
		XListView list = (XListView) t.findViewById(R.id.lv_transaction_details);
		waitFor(() -> rows(list) == 10);
		assertTrue(row(list, 1).endsWith("-1\n"));
		int total = 10;
		while (true) {
			// seen is final so the wait lambda can use it; a tap that adds no rows but shows a
			// toast ends the loop.
			final int seen = rows(list);
			// Reset so that only a toast from this tap can end the wait.
			ShadowToast.reset();
			// the user taps "加载更多" in the footer
			View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			((android.view.ViewGroup) footer).getChildAt(0).performClick();
			waitFor(() -> rows(list) > seen || ShadowToast.getTextOfLatestToast() != null);
			// A tap that adds nothing means the log is used up, and the toast checked after the
			// loop must then say so.
			if (rows(list) == seen)
				break;
			total = rows(list);
		}
		assertTrue(total > 10);
		assertEquals(t.getString(R.string.nomore), ShadowToast.getTextOfLatestToast());

		// a new user has no money log
		w = open(setting(fresh("15507070005")), R.id.ll_setting_my_wallet, MyWalletActivity.class);
		// Reset before the screen opens so the nomore toast awaited below can only come from its
		// first load.
		ShadowToast.reset();
		TransactionDetailsActivity empty = open(w, R.id.tv_setting, TransactionDetailsActivity.class);
		// With no log at all, the first load itself answers with the nomore toast and an empty
		// list.
		waitFor(() -> t.getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows((ListView) empty.findViewById(R.id.lv_transaction_details)));
	}
}
