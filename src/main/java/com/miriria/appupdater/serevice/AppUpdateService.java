/*
 * Checks a server for a newer build of the running app, asks the user whether to update, downloads
 * the APK with a progress notification, and installs it only if its signature matches this app's.
 * An intent reaches onHandleIntent, which checks network and storage and then posts the app id and
 * current version; the JSON reply fills the shared fields version, downUri, path and tempFile. The
 * confirm button then reads those fields to install a cached APK or to call updateNewVersion. The
 * download callbacks in turn depend on initCustomNotification having built remoteViews and
 * notification in onStart.
 */
package com.miriria.appupdater.serevice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.miriria.appupdater.util.AppUtil;
import com.miriria.appupdater.util.FindResByReflex;
import com.miriria.appupdater.util.NetworkDetector;
import com.miriria.appupdater.util.TextUtil;
import com.miriria.appupdater.view.TitleAndTwoBtnTipsDialog;

import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *更新APK服务类
 */

public class AppUpdateService extends IntentService {
    /**
     * 不需要更新
     */
    @Deprecated
    public static final String UPDATE_ISLASTED = "UPDATE_ISLASTED";
    /**
     * sdcard未找到
     */
    @Deprecated
    public static final String UPDATE_SDCARD_NOTFOUND = "UPDATE_SDCARD_NOTFOUND";
    /**
     * 未连接到网络
     */
    @Deprecated
    public static final String UPDATE_NETWORK_ERROR = "UPDATE_NETWORK_ERROR";
    /**
     * 未能连到到服务器
     */
    @Deprecated
    public static final String UPDATE_CONNECT_FAILED = "UPDATE_CONNECT_FAILED";
    private static final String TAG = "AppUpdateService";
    private static final String PERCENT_SIGN = "%";
    /**
     * Rebuilt on each download start by initCustomNotification; only used there to build the
     * notification.
     */
    private Notification.Builder builder;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Holds the whole server reply at first, then is replaced by its nested "version" object, so
     * the later read of "version_info" comes from that nested object.
     */
    private JSONObject object;
    private HttpUtils httpUtils;
    /**
     * Filled by the update reply before the dialog is shown; doConfirm and updateNewVersion read
     * them later, so they must not run before that reply is handled.
     */
    private String version, downUri, path;
    private File tempFile;
    /**
     * Keeps the handle returned by httpUtils.download for the current download.
     */
    private HttpHandler handler;
    /**
     * Created in initCustomNotification; every later progress or failure update writes into this
     * same view set.
     */
    private RemoteViews remoteViews;
    /**
     * True when the check was started by the user, so errors and the "no update" message are shown
     * only in that case; background checks stay silent.
     */
    private boolean flag;//用于标识是否手动点击更新

    /**
     * Android creates services from the manifest through a no-argument constructor; this one
     * passes a null worker-thread name to IntentService.
     */
    public AppUpdateService() {
        super(null);
    }

    /**
     * Ignores its argument and always names the worker "AppUpdateService".
     */
    public AppUpdateService(String name) {
        super("AppUpdateService");
        Log.w(TAG, "AppUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once per service instance and shared by every notification call in the download
        // callbacks.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.w(TAG, "onCreate");
    }

    /**
     * Reads the extras "flag", "id" and "version" and starts the version request. It returns early
     * only when the check is manual and the network or the mounted external storage is missing; a
     * background check goes on to the request anyway.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.w(TAG, "onHandleIntent");
        //是否手动点击
        flag = intent.getBooleanExtra("flag", true);
        //检测网络
        if (!NetworkDetector.detect(AppUpdateService.this) && flag) {
            TextUtil.showCustomToast(AppUpdateService.this, getResources().getString(FindResByReflex.getResourseIdByName(getPackageName(), "string", "net_problem")));
            return;
        }
        //检测sdcard状态
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) && flag) {
            TextUtil.showCustomToast(AppUpdateService.this, getResources().getString(FindResByReflex.getResourseIdByName(getPackageName(), "string", "sdnotfound")));
            return;
        }
        try {
            // A missing "id" extra is sent as 0; a missing "version" is passed on as null.
            requestToLastesVersion(intent.getIntExtra("id", 0), intent.getStringExtra("version"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the app id and its current version to the update endpoint. The reply is handled in the
     * callback: status 0 means no update and shows the server's "msg" on manual checks, and status
     * 1 carries a "version" object that leads to the update dialog. Any other status, or a reply
     * that is not valid JSON, is ignored apart from a logged stack trace.
     */
    private void requestToLastesVersion(int ID, String oldVersion) throws PackageManager.NameNotFoundException {
        httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", String.valueOf(ID));
        params.addBodyParameter("version", oldVersion);

        //请求更新信息
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://www.appvendor.example/appvendor.php?ctl=app&act=appversion",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (flag) {
                            TextUtil.showCustomToast(
                                    AppUpdateService.this,
                                    getResources().
                                            getString(FindResByReflex.
                                                    getResourseIdByName(
                                                            getPackageName(), "string", "trynexttime")));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            object = new JSONObject(responseInfo.result);
                            Log.w("requestToLastesVersion", responseInfo.result);
                            // getInt throws JSONException when "status" is absent, which ends in
                            // the catch below with nothing shown.
                            if (0 == object.getInt("status")) {
                                if (flag) {
                                    TextUtil.showCustomToast(AppUpdateService.this, object.getString("msg"));
                                }
                            } else if (1 == object.getInt("status")) {
                                object = object.getJSONObject("version");
                                version = object.getString("version");
                                downUri = object.getString("downUri");
                                // The APK goes into a fixed folder at the root of external
                                // storage, named after the version; for version "2.1" the path
                                // ends in that folder plus "/2.1.apk".
                                path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + "com.appvendor.update";
                                tempFile = new File(path);
                                path = path + File.separator + version + ".apk";
                                // Continues only if the folder already exists or can be created;
                                // otherwise no dialog appears.
                                if (tempFile.exists() || tempFile.mkdir()) {
                                    tempFile = new File(path);
                                    // Built with the application context because a service has no
                                    // activity, which is why its window type is changed below.
                                    final TitleAndTwoBtnTipsDialog dialog = new TitleAndTwoBtnTipsDialog(getApplicationContext(),
                                            FindResByReflex.getResourseIdByName(AppUpdateService.this.getPackageName(),
                                                    "style", "Diy_Dialog"),
                                            getResources().getString(FindResByReflex.getResourseIdByName(getPackageName(),
                                                    "string", "wht_update_titlefornewversion")),
                                            Html.fromHtml(object.getString("version_info")).toString(),
                                            getResources().getString(FindResByReflex.getResourseIdByName(getPackageName(),
                                                    "string", "wht_update_update")),
                                            getResources().getString(FindResByReflex.getResourseIdByName(getPackageName(),
                                                    "string", "wht_update_later")));
                                    dialog.setClickListener(new TitleAndTwoBtnTipsDialog.ClickListenerInterface() {
                                        @Override
                                        public void doConfirm() {
                                            dialog.dismiss();
                                            // getPackageArchiveInfo gives null when no file is at
                                            // path or it cannot be parsed, so a missing or partial
                                            // file falls through to a new download.
                                            PackageInfo pkinfo = getPackageManager().getPackageArchiveInfo(path,
                                                    PackageManager.GET_ACTIVITIES);
                                            // A file from an earlier run is reused only when its
                                            // versionName equals the offered version and it is
                                            // signed like this app; for example a cached 2.0 APK
                                            // when 2.1 is offered triggers a fresh download.
                                            if (tempFile.exists()
                                                    && pkinfo != null && pkinfo.versionName.equals(version)
                                                    && isSignedLikeThisApp(path)) {
                                                AppUtil.installAPK(getApplicationContext(), path);
                                            } else {
                                                updateNewVersion();//更新最新版本
                                            }
                                        }

                                        @Override
                                        public void doCancel() {
                                            dialog.dismiss();
                                        }
                                    });
                                    // TYPE_SYSTEM_ALERT lets the dialog appear over other apps
                                    // without an activity; Android requires the
                                    // SYSTEM_ALERT_WINDOW permission for this window type.
                                    dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                                    dialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 更新最新版本
     */
    private void updateNewVersion() {
        // Does nothing when storage is not mounted, with no message to the user.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            httpUtils = new HttpUtils();
            // The two true flags ask xUtils to resume a partial file and to rename from the
            // response. The callbacks run in order onStart, then onLoading repeatedly, then
            // onSuccess or onFailure, so the notification exists before progress is written.
            handler = httpUtils.download(downUri,
                    path,
                    true,
                    true,
                    new RequestCallBack<File>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            remoteViews.setTextViewText(FindResByReflex.
                                            getResourseIdByName(AppUpdateService.this.getPackageName(), "id", "tv_tips"),
                                    getResources().getString(FindResByReflex.
                                            getResourseIdByName(getPackageName(),
                                                    "string",
                                                    "wht_update_downloadfailed")));//设置提示问题
                            // Replaces the no-clear flag set at start, so the failed-download
                            // notice alerts once and can be dismissed.
                            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
                            // Every call uses the same id 1024, so notify replaces the one
                            // download notification and cancel removes it.
                            notificationManager.notify(1024, notification);
                            // HTTP 416 means the requested range cannot be satisfied, which a
                            // resumed download gets when the local file already holds the whole
                            // APK; the file is then treated as finished and checked for install.
                            if (416 == e.getExceptionCode()) {
                                if (isSignedLikeThisApp(path)) {
                                    AppUtil.installAPK(getApplicationContext(), path);
                                } else {
                                    // An APK whose package or signature differs from this app is
                                    // deleted rather than installed.
                                    new File(path).delete();
                                }
                                notificationManager.cancel(1024);
                            }

                            Log.w("onFailure", String.valueOf(e.getExceptionCode()));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // Shows the finished state briefly before the notification is
                            // cancelled on the next line.
                            updateCurstomNotificationProgress(100);//设置进度条进度
                            notificationManager.notify(1024, notification);
                            notificationManager.cancel(1024);
                            // The same signature check guards the fresh download; a mismatching
                            // file is removed so it cannot be reused later.
                            if (isSignedLikeThisApp(path)) {
                                AppUtil.installAPK(getApplicationContext(), path);
                            } else {
                                new File(path).delete();
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // The bar's maximum is 100, so the value from formatInt is used as a
                            // percentage of current against total.
                            updateCurstomNotificationProgress(TextUtil.
                                    formatInt(current, total));//设置进度条进度
                            notificationManager.notify(1024, notification);
                            Log.w("onHandleIntent", "onLoading");
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            // Cancelling the download also removes its notification.
                            notificationManager.cancel(1024);
                            Log.w("onHandleIntent", "onCancelled");
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The notification is created here, not earlier, so each download
                            // starts from a fresh view set at 0%.
                            initCustomNotification();//初始化通知栏
                            notificationManager.notify(1024, notification);
                            Log.w("onHandleIntent", "onStart");
                        }
                    }
            );
        }
    }


    /**
     * 检查安装包是否与当前应用同包名且签名一致
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        // Returns true only when the APK at apkPath has this app's package name and exactly the
        // same set of signatures as the installed app. An unreadable archive, a missing signature
        // list or a package lookup failure all give false.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Set equality ignores order: installed {A} against archive {A} gives true, but
            // installed {A} against archive {A, B} gives false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 更新通知进度
     *
     * @param progress 进度百分比
     */
    private void updateCurstomNotificationProgress(int progress) {
        // Expects a value from 0 to 100 and updates the tip text, the bar and the percent label
        // together; only exactly 100 switches the tip to the finished string, so 99 still reads as
        // downloading.
        remoteViews.setTextViewText(FindResByReflex.
                        getResourseIdByName(getPackageName(), "id", "tv_tips"),
                getResources().getString(100 == progress
                        ? FindResByReflex.getResourseIdByName(getPackageName(), "string", "wht_update_downloadover")
                        : FindResByReflex.getResourseIdByName(getPackageName(), "string", "wht_update_downloading")));//设置提示问题
        remoteViews.setProgressBar(FindResByReflex.
                getResourseIdByName(getPackageName(), "id", "pb_downloader"), 100, progress, false);
        remoteViews.setTextViewText(FindResByReflex.
                        getResourseIdByName(getPackageName(), "id", "tv_currentProgress"),
                progress + PERCENT_SIGN);
    }

    /**
     * 初始化自定义通知栏
     */
    private void initCustomNotification() {
        // Builds the notification with a custom layout that starts at 0% with the start-download
        // tip.
        builder = new Notification.Builder(this);
        remoteViews = new RemoteViews(getPackageName(),
                FindResByReflex.getResourseIdByName(getPackageName(), "layout", "notification_downloader"));
        remoteViews.setTextViewText(FindResByReflex.
                        getResourseIdByName(getPackageName(), "id", "tv_tips"),
                getResources().getString(FindResByReflex.getResourseIdByName(getPackageName(), "string", "wht_update_startdownload")));//设置提示问题
        remoteViews.setTextViewText(FindResByReflex.
                        getResourseIdByName(getPackageName(), "id", "tv_currentProgress"),
                "0" + PERCENT_SIGN);
        remoteViews.setProgressBar(FindResByReflex.
                getResourseIdByName(getPackageName(), "id", "pb_downloader"), 100, 0, false);
        notification = builder.build();
        notification.icon = FindResByReflex.getResourseIdByName(getPackageName(), "drawable", "icon_app");
        // No-clear keeps the user from swiping the notification away while the download runs.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.contentView = remoteViews;
        // With no content intent, tapping the notification does nothing.
        notification.contentIntent = null;
    }


    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");
        super.onDestroy();
    }
}
