/*
 * Shows the signed-in user's download history, keeping only records whose app is installed or
 * whose APK file still exists. Filtering runs on a one-shot Timer thread that queries
 * DownedAppRecordDBDao by the user's phone and fills records, then posts message 1 to a
 * main-thread Handler. The handler swaps the loading layer for either the history list or an
 * empty-history view. onRestart clears records and repeats the same pass.
 */
package com.lantero.appchoiceness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.DownIngListAdapter;
import com.lantero.appchoiceness.adapater.DownedAppListAdapter;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.dao.DownedAppRecordDBDao;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.view.MyListview;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// 下载管理
public class DownManagerActivity extends BaseActivity
{

    /**
     * Filtered history; its size decides between list and empty view and appears in the history
     * title.
     */
    public ArrayList<DownedAppRecord> records;
    @SuppressWarnings("unused")
    private DownIngListAdapter downIngAdapter;
    private DownedAppListAdapter downedAdapter;

    private MyListview task_download_mylistview, history_download_mylistview;// 正在下载列表;下载历史列表
    @SuppressWarnings("unused")
    private TextView tv_downingsize, tv_historysize, tv_looklook;

    /**
     * Raw rows from the database, before the installed-or-file-exists check.
     */
    private ArrayList<DownedAppRecord> downedRecords;
    private View ll_nohistory, ll_contentView, ll_refresh;
    private UserInfoSp userInfoSp;
    private DownedAppRecordDBDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadmanager);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.downManager));
        suoffline.play(getResources().getString(R.string.downManager));
        activities.add(this);
        initView();
    }

    private void initView()
    {
        ll_nohistory = findViewById(R.id.ll_nohistory);
        ll_contentView = findViewById(R.id.ll_contentView);
        ll_refresh = findViewById(R.id.include_net_refresh);
        tv_looklook = (TextView) findViewById(R.id.tv_looklook);

        tv_looklook.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DownManagerActivity.this, ChoicenessApp.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Only the loading layer shows until the handler receives message 1.
        ll_refresh.setVisibility(View.VISIBLE);

        ll_contentView.setVisibility(View.GONE);
        ll_nohistory.setVisibility(View.GONE);

        task_download_mylistview = (MyListview) findViewById(R.id.task_download_mylistview);
        history_download_mylistview = (MyListview) findViewById(R.id.history_download_mylistview);

        tv_downingsize = (TextView) findViewById(R.id.tv_downingsize);
        tv_historysize = (TextView) findViewById(R.id.tv_historysize);

        // Created on the main thread, so handleMessage runs there; the timer thread reaches the UI
        // only through these messages.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 1:
                        // Also true when logged out, since the timer then adds nothing.
                        if(records.size() == 0)
                        {
                            ll_refresh.setVisibility(View.GONE);

                            ll_contentView.setVisibility(View.GONE);
                            ll_nohistory.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            downedAdapter.notifyDataSetChanged();
                            ll_refresh.setVisibility(View.GONE);

                            ll_contentView.setVisibility(View.VISIBLE);
                            ll_nohistory.setVisibility(View.GONE);
                            // E.g. three kept records give "下载历史(3)".
                            tv_historysize.setText("下载历史(" + records.size() + ")");
                        }
                        break;
                    // Message 0, sent by updateDownIngList, changes nothing.
                    case 0:
                        break;
                }
            }
        };

        dao = DownedAppRecordDBDao.getDBDaoInstance(this);// 数据库操作对象，数据已经持久化
        userInfoSp = UserInfoSp.getInstance(this);// 个人信息Sp
        downedRecords = new ArrayList<DownedAppRecord>();// 数据库读取出来的数据，并不一定是有效的
        records = new ArrayList<DownedAppRecord>();// 个人中心历史下载列表
        downedAdapter = new DownedAppListAdapter(this);

        history_download_mylistview.setAdapter(downedAdapter);

        initDownedAppList();
    }

    // 更新下载历史的列表，用Timer执行
    private void initDownedAppList()
    {
        // Delay 0 runs the task once off the UI thread; cancel() after posting lets the timer's
        // thread end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                if(userInfoSp.getIsLogin())// 如果用户登录了
                {
                    downedRecords = dao.queryRecordsByUserPhone(userInfoSp.getUserPhone());// 根据用户手机号查询当前账号所有历史下载
                    for(DownedAppRecord record : downedRecords)
                    {
                        // 该应用是否已经安装或存在
                        if(ApplicationUtil.checkAppIsInstalledByPkgname(
                                DownManagerActivity.this, record.getPkgname())
                                || FileUtil.checkApkFileIsExists(record.getAppid(),
                                        DownManagerActivity.this))
                        {
                            // A record is kept if either check passes.
                            records.add(record);
                        }
                    }
                }
                // 未登录时列表为空，显示无下载历史
                handler.sendEmptyMessage(1);
                timer.cancel();
            }
        }, 0);
    }

    public void updateDownIngList()
    {
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onRestart()
    {
        // A fresh list before rerunning, so the new pass does not append to the previous results.
        records = new ArrayList<DownedAppRecord>();
        initDownedAppList();
        super.onRestart();
    }

}
