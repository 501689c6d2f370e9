/*
 * Shows the detail screen for one recommended app and drives its download, install and open
 * actions. refresh() checks connectivity and then starts two things. initAppDetailInfo() fetches
 * the app's JSON over HTTP and parseJsonToList() fills ra, then sends message 0 to the Handler
 * built in initView(), which fills the views on the UI thread. initProgressInfo() reads the shared
 * downstates and listTask maps inherited from BaseActivity, then either reattaches an existing
 * MultipleDownAsync or works out the install state from the APK on disk. download(), startOrStop()
 * and exit() move the per-app state in downstates and update the bottom bar to match.
 */
package com.lantero.appchoiceness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.HLVRecommendAdapter;
import com.lantero.appchoiceness.bean.RecommendApp;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.MultipleDownAsync;
import com.lantero.appchoiceness.util.MyConfig;
import com.lantero.appchoiceness.util.NetworkDetector;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.view.DownloadButton;
import com.lantero.appchoiceness.view.HorizontalListView;
import com.lantero.appchoiceness.view.MyProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler messages 1 to 5 and the direct btn_start.setText calls both pick the download button's
 * state by the same integer code.
 */
public class RecomAppDetailActivity extends BaseActivity implements	OnClickListener {

	/**
	 * Static, so it is shared by every instance; opening another detail screen overwrites it.
	 * initProgressInfo, newDownMethod and onActivityResult all key the shared maps with it.
	 */
	public static long appid;
	/**
	 * Set by initProgressInfo when the APK for appid is already on disk. It makes download()
	 * choose between opening and installing rather than starting a download.
	 */
	public static boolean DOWNLOADED = false;
	/**
	 * Mirrors whether the running task can be paused (state 3) or resumed (state 2). startOrStop
	 * flips it only when a transition actually happens.
	 */
	public static boolean isDownload = false;

	private TextView tv_appName;
	private TextView tv_size;
	private TextView tv_downloadCount;
	private TextView tv_introduction;
	private TextView tv_reason_introduction;
	private ImageView iv_recommend_icon;

	private LinearLayout ll_open;
	private ImageView iv_open;
	private boolean isOpen = false;
	private TextView tv_recommend_open;
	private LinearLayout ll_reason_open;
	private ImageView iv_reason_open;
	private boolean isReasonOpen = false;
	private TextView tv_recommend_reason_open;
	private HorizontalListView hl;
	public DownloadButton btn_start;
	private RecommendApp ra;
	
	/**
	 * Public and static, so code outside this class can reach the progress bar without holding a
	 * reference to the activity.
	 */
	public static MyProgressBar progressBar1 = null;
	public LinearLayout ll_bottom_dl;
	public LinearLayout ll_bottom_dl_start;
	public Button btn_start_or_stop;
	public Button btn_exit;
	/**
	 * Either a new task built in newDownMethod or the task already stored in listTask for appid.
	 * It stays null when no download has been seen for this app.
	 */
	private MultipleDownAsync mdasync = null;

	
	private HLVRecommendAdapter adapter;
	private DisplayImageOptions options;
	private UserInfoSp sp;

	private ArrayList<String> smallUrlList;
	private ArrayList<String> bigUrlList;

	private View ll_wantcry;
	private View ll_refresh;
	private View ll_contentview;
	private TextView tv_refresh;
	private TextView tv_setnetwork;

	private TextView tv_right;

	/**
	 * Read from the intent extra "flag"; when true, the button starts in state 4 before refresh()
	 * runs.
	 */
	private boolean flag;

	private String apkpath;
	private TextView tv_badmsg;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		// Registers the activity in the shared activities list inherited from BaseActivity.
		activities.add(this);
		initView();
	}

	private void initView() {
		// appid must be read first, because apkpath, the handler's checks and every downstates
		// lookup depend on it. An intent without "id" gives 0.
		appid = getIntent().getLongExtra("id", 0);
		ll_refresh = findViewById(R.id.include_net_refresh_recommend);
		ll_contentview = findViewById(R.id.ll_contentview);
		ll_wantcry = findViewById(R.id.include_net_wantcry);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_setnetwork = (TextView) findViewById(R.id.tv_setnetwork);
		tv_badmsg = (TextView) findViewById(R.id.tv_badmsg);
		smallUrlList = new ArrayList<String>();
		bigUrlList = new ArrayList<String>();

		tv_refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// Used in refresh() when there is no network at all: the retry text opens system network
		// settings.
		setNetWorkListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkDetector.openNetWorkSettingActivity(RecomAppDetailActivity.this);
			}
		};

		// Used in onFailure when the request failed or the reply could not be parsed: the same
		// text then closes the screen.
		cancelListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		sp = UserInfoSp.getInstance(this);
		iv_recommend_icon = (ImageView) findViewById(R.id.iv_recommend_icon);
		tv_right = (TextView) findViewById(R.id.tv_setting);
		tv_right.setText("分享");
		ShareSDK.initSDK(this);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getResources().getString(R.string.appdetail));
		suoffline.play(getResources().getString(R.string.appdetail));
		progressBar1 = (MyProgressBar) findViewById(R.id.progressBar1);
		tv_right.setOnClickListener(this);

		tv_appName = (TextView) findViewById(R.id.tv_recommend_name);

		tv_size = (TextView) findViewById(R.id.tv_recommend_size);
		tv_downloadCount = (TextView) findViewById(R.id.tv_recommend_count);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		tv_reason_introduction = (TextView) findViewById(R.id.tv_recommend_reason);
		tv_introduction.setMaxLines(3);
		tv_reason_introduction.setMaxLines(2);
		ll_open = (LinearLayout) findViewById(R.id.ll_recommend_open);
		ll_open.setOnClickListener(this);
		iv_open = (ImageView) findViewById(R.id.iv_recommend_close);
		tv_recommend_open = (TextView) findViewById(R.id.tv_recommend_open);

		ll_reason_open = (LinearLayout) findViewById(R.id.ll_recommend_reason_open);
		ll_reason_open.setOnClickListener(this);
		iv_reason_open = (ImageView) findViewById(R.id.iv_recommend_reason_close);
		tv_recommend_reason_open = (TextView) findViewById(R.id.tv_recommend_reason_open);
		ll_bottom_dl = (LinearLayout) findViewById(R.id.ll_recommend_bottom_download);
		ll_bottom_dl_start = (LinearLayout) findViewById(R.id.ll_recommend_bottom_download_start);
		btn_start_or_stop = (Button) findViewById(R.id.btn_recommend_start_or_stop);
		btn_start = (DownloadButton) findViewById(R.id.btn_start);
		// Sets the button to state 1 at first; refresh() may later replace this from the download
		// state or the disk check.
		btn_start.setText(1, this);
		hl = (HorizontalListView) findViewById(R.id.hl_recommend);
		hl.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RecomAppDetailActivity.this,
						ViewPagerActivity.class);
				Bundle bun = new Bundle();
				bun.putString("position", position + "");
				bun.putInt("position", position);
				bun.putSerializable("bigUrlList", bigUrlList);
				bun.putSerializable("smallUrlList", smallUrlList);
				intent.putExtras(bun);
				startActivity(intent);
			}
		});

		// All view updates from the HTTP callback and from the background thread in
		// initProgressInfo go through this Handler. Message 0 fills the detail views from ra;
		// messages 1 to 5 show the plain button bar in that state.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					tv_appName.setText(ra.getAppName());
					tv_size.setText(ra.getAppSize());
					tv_downloadCount.setText(ra.getDownedTime()
							+ getResources().getString(R.string.downTime));
					// The adapter gets smallUrlList itself, the same list parseJsonToList filled,
					// so the thumbnails match the parsed pic_num entries.
					cache = FileUtil.getFile("MyCache");
					options = ImageUtil.getOption(R.drawable.load);
					adapter = new HLVRecommendAdapter(RecomAppDetailActivity.this, smallUrlList,
							cache, options);
					hl.setAdapter(adapter);
					tv_reason_introduction
							.setMovementMethod(ScrollingMovementMethod
									.getInstance());
					tv_reason_introduction.setText(ra.getBrief());
					tv_introduction.setText(Html.fromHtml(ra.getAppIntro()));
					ImageLoader imageloader = ImageLoader.getInstance();
					imageloader.displayImage(ra.getIconUri(),
								iv_recommend_icon);
					ll_wantcry.setVisibility(View.GONE);
					ll_contentview.setVisibility(View.VISIBLE);
					ll_refresh.setVisibility(View.GONE);
					break;
				// Cases 1 to 5 differ only in the code passed to btn_start.setText; each also
				// hides the progress bar row.
				case 1:
					ll_bottom_dl.setVisibility(View.VISIBLE);
					ll_bottom_dl_start.setVisibility(View.GONE);
					btn_start.setText(1, RecomAppDetailActivity.this);
					break;
				case 2:
					ll_bottom_dl.setVisibility(View.VISIBLE);
					ll_bottom_dl_start.setVisibility(View.GONE);
					btn_start.setText(2, RecomAppDetailActivity.this);
					break;
				case 3:
					ll_bottom_dl.setVisibility(View.VISIBLE);
					ll_bottom_dl_start.setVisibility(View.GONE);
					btn_start.setText(3, RecomAppDetailActivity.this);
					break;
				case 4:
					ll_bottom_dl.setVisibility(View.VISIBLE);
					ll_bottom_dl_start.setVisibility(View.GONE);
					btn_start.setText(4, RecomAppDetailActivity.this);
					break;
				case 5: 
					ll_bottom_dl.setVisibility(View.VISIBLE);
					ll_bottom_dl_start.setVisibility(View.GONE);
					btn_start.setText(5, RecomAppDetailActivity.this);
					break;
				}
			}

		};

		// Must run before refresh(), because initProgressInfo uses apkpath in its install checks.
		flag = getIntent().getBooleanExtra("flag", false);
		apkpath = FileUtil.getApkPathFromAppId(appid);
		if (flag) {
			btn_start.setText(4, this);
		}
		// Starts loading, so the handler and both click listeners must already exist when it runs.
		refresh();
	}

	private File cache;

	private OnClickListener setNetWorkListener;
	private OnClickListener cancelListener;

	/**
	 * Shows the loading view first. With no network it swaps to the error view, whose action opens
	 * settings. Otherwise it starts the HTTP fetch and the download state check side by side.
	 */
	private void refresh() {

		ll_wantcry.setVisibility(View.GONE);
		ll_contentview.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.VISIBLE);
		if (!NetworkDetector.detect(this)) {
			ll_wantcry.setVisibility(View.VISIBLE);
			ll_contentview.setVisibility(View.GONE);
			ll_refresh.setVisibility(View.GONE);
			tv_setnetwork.setText(getResources().getString(R.string.net_set));
			tv_badmsg
					.setText(getResources().getString(R.string.net_problem));
			tv_setnetwork.setOnClickListener(setNetWorkListener);
		} else {
			initAppDetailInfo();
			initProgressInfo();
		}

	}

	/**
	 * Decides the bottom bar from downstates for appid. Any non-zero state reattaches the live
	 * task and returns early. State 0 starts a background disk check. Whenever the method does not
	 * return early (state 0 or no entry), it also runs the synchronous APK check at the end.
	 */
	private void initProgressInfo() {
		if (downstates.get(appid) != null) {
			Log.i("updateDataSet", "appid:" + appid + " state:"
					+ downstates.get(appid));
			// A non-zero state means a task from listTask is in progress, so the progress row
			// replaces the button and the bar starts at the intent's "progress" extra.
			if (downstates.get(appid) != 0) {
				ll_bottom_dl.setVisibility(View.GONE);
				ll_bottom_dl_start.setVisibility(View.VISIBLE);
				progressBar1.setMax(100);
				progressBar1.setProgress(getIntent().getIntExtra("progress", 0));

				// Assumes listTask holds a task whenever downstates has a non-zero entry for this
				// appid; newDownMethod always puts both together.
				mdasync = listTask.get(appid);
				mdasync.setDetailContext(this);
				mdasync.changeActivityUI(true);
				// 3 shows the pause icon and 2 the resume icon, matching the transitions in
				// startOrStop. Any other non-zero value, such as the 1 set right after execute,
				// falls back to the button bar in state 5.
				if (3 == downstates.get(appid)) {
					btn_start_or_stop.setBackgroundResource(R.drawable.download_stop);
					isDownload = true;
				} else if (2 == downstates.get(appid)) {
					btn_start_or_stop.setBackgroundResource(R.drawable.download_start);
					isDownload = false;
				} else {
					ll_bottom_dl.setVisibility(View.VISIBLE);
					ll_bottom_dl_start.setVisibility(View.GONE);
					btn_start.setText(5, this);
				}
				return;
			} else {
				// Parsing the APK and querying installed packages run off the UI thread; the
				// result comes back only as a Handler message.
				new Thread() {
					public void run() {
						if (FileUtil.checkApkFileIsExists(appid, RecomAppDetailActivity.this)) {
							if (ApplicationUtil
									.checkAppIsInstalledByPkgname(RecomAppDetailActivity.this,
											FileUtil.getPkgnameFromParseAPK(
													apkpath, RecomAppDetailActivity.this))) {
								// Sends 2 when the installed version is lower than the APK's
								// version. For example, installed 3 and APK 4 gives 2, while
								// installed 4 and APK 4 gives 3.
								if (ApplicationUtil
										.getAppVersionByPkgname(
												RecomAppDetailActivity.this,
												FileUtil.getPkgnameFromParseAPK(
														FileUtil.getApkPathFromAppId(appid),
														RecomAppDetailActivity.this)) < FileUtil
										.getApkVersionFromAppid(appid, RecomAppDetailActivity.this)) {
									// 更新版本，但是还没安装
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(3);
								}
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					};
				}.start();
			}
		}
		// Runs on the UI thread for state 0 or no entry. It sets the button to 3 when the APK's
		// package is installed and to 2 otherwise, and records the result in DOWNLOADED for
		// download().
		if (FileUtil.isApkDowned(RecomAppDetailActivity.this, appid)) {
			ll_bottom_dl.setVisibility(View.VISIBLE);
			ll_bottom_dl_start.setVisibility(View.GONE);
			btn_start.setText(
					ApplicationUtil.checkAppIsInstalledByPkgname(
							this,
							FileUtil.getPkgnameFromParseAPK(
									FileUtil.getApkPathFromAppId(appid), this)) ? 3
							: 2, this);
			DOWNLOADED = true;
		} else {
			DOWNLOADED = false;
		}
	}

	private void initAppDetailInfo() {
		// The constructor argument is the connection timeout in milliseconds. The id in the URL is
		// read again from the intent, so it matches appid.
		HttpUtils http = new HttpUtils(5000);
		http.send(
				HttpRequest.HttpMethod.GET,
				"http://www.oldapps.example/index.php?ctl=appsoft&act=appsoft_detail&id="
						+ getIntent().getLongExtra("id", 0),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Log.w("onFailure", message);
						Log.w("onFailure", exception.getMessage());
						ll_wantcry.setVisibility(View.VISIBLE);
						ll_contentview.setVisibility(View.GONE);
						ll_refresh.setVisibility(View.GONE);
						tv_badmsg
								.setText(getResources().getString(R.string.net_notgood));
						tv_setnetwork.setText(getResources().getString(
								R.string.net_back));
						tv_setnetwork.setOnClickListener(cancelListener);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						
						// Any missing key or malformed JSON throws JSONException. It is handed to
						// onFailure with status 0, so a bad reply looks the same to the user as a
						// network failure.
						try {
							parseJsonToList(response.result);
							handler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new HttpException(0, e.getMessage()), response.result);
						}
					}

				});
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("老人应用精选-一切为了咱爸妈");
		// text是分享文本
		oks.setText("爸妈专属的应用百宝箱，精挑精选的APP，安全而无广告，让爸妈的手机真正“智能”!工程师儿子：一切都是为了咱爸妈!O(∩_∩)O");
		// 分享链接
		oks.setUrl("http://www.oldapps.example/index.php?ctl=app&act=appshardreg&type=70&action=3");
		oks.setImageUrl("http://www.oldapps.example/public/attachment/201507/20/12/55ac7d7b96cf6.png");
		oks.setDialogMode();
		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();

		// 启动分享GUI
		oks.show(this);
	}

	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String shareIcon;

	/**
	 * 解析json
	 */
	private void parseJsonToList(String result) throws JSONException {
		// getString, getInt and getLong all throw when a key is absent, so the reply must contain
		// every field read here.
		Log.w("parseJsonToList", result);
		JSONObject object = new JSONObject(result);
		ra = new RecommendApp();
		ra.setId(object.getLong("id") );
		ra.setIconUri(object.getString("iconUri"));
		ra.setCate_id(object.getInt("cate_id"));
		ra.setAppName(object.getString("appName") );
		ra.setVersion(object.getString("version"));
		ra.setBrief(object.getString("brief"));
		ra.setAppSize(object.getString("appSize"));
		ra.setDownUri(object.getString("downUri"));
		// Keys are numbered from 1. For pic_num 3 it reads image1 to image3 and bigimage1 to
		// bigimage3, so both lists gain three entries in the same order, and ViewPagerActivity can
		// pair them by position. pic_num 0 adds nothing.
		int num = object.getInt("pic_num");
		for (int i = 1; i <= num; i++) {
			smallUrlList.add(object.getString("image"+i));
			bigUrlList.add(object.getString("bigimage"+i));
		}
		// ra keeps references to the same lists the adapter and the ViewPagerActivity intent use.
		ra.setImageUris(smallUrlList);
		ra.setBigImageUris(bigUrlList);
		ra.setAppIntro(object.getString("appIntro"));
		ra.setDownedTime(object.getLong("downetotal"));
		ra.setGold(object.getInt("gold"));
		ra.setIs_tuijian(object.getInt("is_tuijian"));
		ra.setIs_tj(object.getInt("is_tj"));
		ra.setIs_effect(object.getInt("is_effect"));
		ra.setIs_delete(object.getInt("is_delete"));
		ra.setIs_zhuanji(object.getInt("is_zhuanji"));
		ra.setCreate_time(object.getLong("create_time"));
		ra.setUpdate_time(object.getLong("update_time"));
	}

	/**
	 * Branches on DOWNLOADED and then on the button's current label text. A download starts only
	 * while the label is the down or update string and ra has loaded. The user is asked first on a
	 * non-Wi-Fi connection; with no network nothing happens.
	 */
	public void download(View v) {
		MyConfig.logi("download");

		if (DOWNLOADED) {
			if (btn_start.getText().equals(getResources().getString(R.string.open))) {

				ApplicationUtil.openApp(RecomAppDetailActivity.this, FileUtil
						.getPkgnameFromParseAPK(apkpath, RecomAppDetailActivity.this));

			} else if (btn_start.getText().equals(
					getResources().getString(R.string.install))) {

				ApplicationUtil.installAPK(RecomAppDetailActivity.this, appid);

			}
		} else {
			if (btn_start.getText().equals(getResources().getString(R.string.down))
					|| btn_start.getText().equals(
							getResources().getString(R.string.update))) {

				// ra is null until the detail request has been parsed, so a tap before that only
				// shows a toast.
				if (ra == null) {
					TextUtil.showCustomToast(RecomAppDetailActivity.this, getResources().getString(
							R.string.trynexttime));
				} else {
					if (NetworkDetector.detect(this)) {
						if (!NetworkDetector.isWifiWhenNetWorkIsAvailable(this)) {
							checkNetWorkThenShowDialog();
						} else {
							newDownMethod();
						}
					}

				}

			}
		}
	}

	/**
	 * The dialog's "continue" button starts the download and its other button only dismisses.
	 * Tapping outside does not dismiss it.
	 */
	private void checkNetWorkThenShowDialog() {
		final Dialog successDialog = new Dialog(this, R.style.Diy_Dialog);
		successDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(this, R.layout.nettips_dialog, null);

		final TextView tv_tips_dialog_tips = (TextView) view
				.findViewById(R.id.tv_tips_dialog_tips);
		// The size from ra sits between the two tip strings, so the coloured span below depends on
		// the markers in those strings.
		final String msg = getResources().getString(R.string.tips_left)
				+ ra.getAppSize()
				+ getResources().getString(R.string.tips_right);
		final SpannableStringBuilder builder = new SpannableStringBuilder(msg);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
		// Colours red from one character before the first TextUtil.GONG_STR up to the first
		// TextUtil.DOUHAO_STR. For example, with GONG_STR at index 5 and DOUHAO_STR at 12, indices
		// 4 to 11 turn red. Both markers must appear in msg, with the comma after the first.
		builder.setSpan(colorSpan, msg.indexOf(TextUtil.GONG_STR)-1,
				msg.indexOf(TextUtil.DOUHAO_STR),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_tips_dialog_tips.setText(builder);

		TextView btn_setnetwork = (TextView) view.findViewById(R.id.btn_setnetwork);
		TextView btn_canceldown = (TextView) view.findViewById(R.id.btn_canceldown);
		btn_canceldown.setText(getResources().getString(R.string.continuedown));
		btn_setnetwork.setText(getResources().getString(R.string.downwhenwifi));

		btn_canceldown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				successDialog.dismiss();
				newDownMethod();

			}

		});

		btn_setnetwork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 不下载了
				successDialog.dismiss();
			}
		});
		successDialog.setContentView(view);
		successDialog.show();
	}

	/**
	 * Builds or reuses the task for appid, records it in the shared maps, starts it and shows the
	 * button bar in state 5. A malformed download URL only shows a toast and leaves the maps
	 * untouched.
	 */
	private void newDownMethod() {
		// A new task is built unless downstates already holds 0, which marks a task that was
		// created but not yet executed; that stored task is reused instead.
		if (!(downstates.get(appid) != null && 0 == downstates.get(appid))) {
			try {
				mdasync = new MultipleDownAsync(
						new URL(ra.getDownUri()), FileUtil.getApkPathFromAppId(appid), 0,
						appid, this, Constant.ACTION_DOWN, ra.getGold(), ra.getVersion());
				listTask.put(appid, mdasync);
				downstates.put(appid, 0);
				mdasync.setAppName(ra.getAppName());
				mdasync.setIconUri(ra.getIconUri());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				TextUtil.showCustomToast(RecomAppDetailActivity.this, getResources()
						.getString(R.string.shouldnotbehappened));
				return;
			}
		} else {
			mdasync = listTask.get(appid);
		}

		// Attaches this screen to the task before execute(TextUtil.EMPTY_STR), so UI updates from
		// the task reach this activity.
		mdasync.setDetailContext(this);
		mdasync.changeActivityUI(true);
		mdasync.execute(TextUtil.EMPTY_STR);
		// Moves the state from 0 to 1 once execute() has been called. initProgressInfo shows the
		// button bar in state 5 for this value.
		downstates.put(appid, 1);
		ll_bottom_dl.setVisibility(View.VISIBLE);
		ll_bottom_dl_start.setVisibility(View.GONE);
		btn_start.setText(5, this);
		TextUtil.showCustomToast(RecomAppDetailActivity.this, getResources().getString(R.string.waittodown));
	}

	/**
	 * Stops the task only when the state is non-zero and a task is held here. The task is detached
	 * from the UI first, then both cancel() and cancel(true) run, and ra is dropped from
	 * downingAppList. Either way the bar returns to button state 1.
	 */
	public void exit(View v) {

		if (downstates.get(appid) != null && 0 != downstates.get(appid)
				&& mdasync != null) {
			mdasync.changeActivityUI(false);
			mdasync.cancel();
			mdasync.cancel(true);
			mdasync = null;
			downingAppList.remove(ra);
		} else {
			Toast.makeText(RecomAppDetailActivity.this, "exit跳错地方了", Toast.LENGTH_SHORT).show();
		}
		ll_bottom_dl.setVisibility(View.VISIBLE);
		ll_bottom_dl_start.setVisibility(View.GONE);
		btn_start.setText(1, this); 
	}

	/**
	 * Pauses only from state 3 and resumes only from state 2, writing the new state into
	 * downstates. Any other state leaves everything unchanged and shows a toast.
	 */
	public void startOrStop(View v) {
		if (isDownload) {
			if (downstates != null && downstates.get(appid) != null
					&& 3 == downstates.get(appid)) {
				mdasync.pause();
				downstates.put(appid, 2);
				btn_start_or_stop.setBackgroundResource(R.drawable.download_start);
				isDownload = !isDownload;
			} else {
				Toast.makeText(RecomAppDetailActivity.this, getResources().getString(R.string.downWaiting),
					Toast.LENGTH_LONG).show();
			}
		} else {
			if (downstates != null && downstates.get(appid) != null
					&& 2 == downstates.get(appid)) {
				mdasync.continu();
				downstates.put(appid, 3);
				btn_start_or_stop.setBackgroundResource(R.drawable.download_stop);
				isDownload = !isDownload;
			} else {
				Toast.makeText(RecomAppDetailActivity.this,
						"is Downing started?", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting:
			showShare();
			break;
		case R.id.ll_recommend_open:
			// Collapsed, the introduction shows 3 lines; expanded, it allows 200. The reason text
			// below uses 2 and 200 the same way.
			if (isOpen) {
				tv_introduction.setMaxLines(3);
				tv_recommend_open.setText("展开");
				iv_open.setImageResource(R.drawable.recommend_open);
			} else {
				tv_introduction.setMaxLines(200);
				tv_recommend_open.setText("收起");
				iv_open.setImageResource(R.drawable.recommend_close);
			}
			isOpen = !isOpen;
			break;
		case R.id.ll_recommend_reason_open:

			if (isReasonOpen) {
				tv_reason_introduction.setMaxLines(2);
				tv_recommend_reason_open.setText("展开");
				iv_reason_open.setImageResource(R.drawable.recommend_open);
			} else {
				tv_reason_introduction.setMaxLines(200);
				tv_recommend_reason_open.setText("收起");
				iv_reason_open.setImageResource(R.drawable.recommend_close);
			}
			isReasonOpen = !isReasonOpen;
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key. Every other key returns false without calling the
		// superclass.
		boolean flag = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			backActivity();
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}

	@Override
	public void back(View v) {
		backActivity();
	}

	/**
	 * The task stays in listTask after this activity finishes, so its link to this screen is
	 * cleared and its UI updates turned off before finish().
	 */
	private void backActivity() {
		suoffline.play(getResources().getString(R.string.net_back));
		if (mdasync != null) {
			mdasync.clearDetailContext();
			mdasync.changeActivityUI(false);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// indexs maps a request code to an app id. Only results for this appid recheck the
		// install, giving button 3 when the package is installed and 2 otherwise; all other
		// results go to the superclass.
		if (indexs.get(requestCode) != null
				&& appid == indexs.get(requestCode)) {
			apkpath = FileUtil.getApkPathFromAppId(appid);
			if (ApplicationUtil.checkAppIsInstalledByPkgname(this,
					FileUtil.getPkgnameFromParseAPK(apkpath, this))) {
				btn_start.setText(3, this);
			} else {
				btn_start.setText(2, this);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
