/*
 * 替代品：第三方控件 me.maxwin.view.XListView（下拉刷新 / 上拉加载的 ListView，无仓库可取）。
 * 按本应用的调用重写，不用布局和资源：顶部一行（显示刷新时间，点击即刷新）始终作为
 * header 存在（调用方按 position - 1 取数据）；启用加载时底部一行“加载更多”，点击或滚动到
 * 底部时回调 onLoadMore，在 stopLoadMore() 之前不会重复回调。
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView headerText;
	private TextView footerText;
	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private String refreshTime;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(pad, pad, pad, pad);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullRefresh && !refreshing && listener != null) {
					refreshing = true;
					updateHeader();
					listener.onRefresh();
				}
			}
		});
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(pad, pad, pad, pad);
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);

		updateHeader();
		updateFooter();
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 只在用户滚动时、底部一行露出来才加载
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	private void updateHeader() {
		headerText.setVisibility(pullRefresh ? VISIBLE : GONE);
		headerText.setText(refreshing ? "正在刷新..."
				: refreshTime == null ? "点击刷新" : "点击刷新  最后更新：" + refreshTime);
	}

	private void updateFooter() {
		footerText.setVisibility(pullLoad ? VISIBLE : GONE);
		footerText.setText(loading ? "正在加载..." : "加载更多");
	}

	private void loadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			updateFooter();
			listener.onLoadMore();
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		updateHeader();
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeader();
	}

	public void stopRefresh() {
		refreshing = false;
		updateHeader();
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	/** 调用方的滚动监听另存，由内部监听转发 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}
}
