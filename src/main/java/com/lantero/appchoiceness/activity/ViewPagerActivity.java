/*
 * Full-screen image preview. The intent supplies lists of large and small image URLs and a start
 * position. One page per large URL is built up front: a RelativeLayout holding an ImageView and a
 * hidden ProgressBar, each indexed by page in ivMap and pbMap. Every page first receives its small
 * image. When the pager instantiates a page, the large image is loaded into the same ImageView,
 * with the progress bar shown while it loads. A row of indicator dots in ll tracks the selected
 * page, and tapping any page closes the screen.
 */
package com.lantero.appchoiceness.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lantero.appchoiceness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片预览类
 */
public class ViewPagerActivity extends BaseActivity {
	/**
	 * Page count, equal to the number of large URLs.
	 */
	private int page;// 页码

	// 存放页卡视图集合
	private List<View> views = new ArrayList<View>();
	// 存放图片集合
	private List<ImageView> imgViews = new ArrayList<ImageView>();
	// 中部导航条
	private LinearLayout ll;
	private ViewPager vp;
	private RelativeLayout rl_recommend_page;
	private int currPage;
	private ArrayList<String> bigUrlList;
	private ArrayList<String> smallUrlList;
	// 图片及进度条键值对
	private Map<Integer, ImageView> ivMap;
	private Map<Integer, ProgressBar> pbMap;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_page_view);
		activities.add(this);
		initView();
	}

	// 初始化
	private void initView() {
		vp = (ViewPager) findViewById(R.id.viewPager_recommend);
		ll = (LinearLayout) findViewById(R.id.layout_recommend);
		rl_recommend_page = (RelativeLayout) findViewById(R.id.rl_recommend_page_view);

		bigUrlList = new ArrayList<String>();
		smallUrlList = new ArrayList<String>();

		// These reads replace the empty lists created above. bigUrlList must be non-null, and
		// smallUrlList needs at least as many entries, because it is read at every index of
		// bigUrlList.
		bigUrlList = (ArrayList<String>) getIntent().getSerializableExtra(
				"bigUrlList");
		smallUrlList = (ArrayList<String>) getIntent().getSerializableExtra(
				"smallUrlList");
		// 从一个界面传递过来的position
		currPage = getIntent().getIntExtra("position", 0);
		page = bigUrlList.size();

		pbMap = new HashMap<Integer, ProgressBar>();
		ivMap = new HashMap<Integer, ImageView>();

		// 循环 新建一个view添加到views集合
		for (int i = 0; i < page; i++) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			// 图片
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(layoutParams);// 填满
			iv.setScaleType(ImageView.ScaleType.FIT_XY);// 缩放
			// 进度条
			ProgressBar pb = new ProgressBar(this);
			pb.setVisibility(View.GONE);
			pb.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.loading));
			pb.setLayoutParams(lParams);
			// 相对布局管理器
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(layoutParams);
			rl.addView(iv);
			rl.addView(pb);
			// Both maps are keyed by page index, which is how setImage finds a page's image and
			// progress bar.
			ivMap.put(i, iv);
			pbMap.put(i, pb);
			views.add(rl);
			// 点击事件
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
			// The small image is loaded at once with no progress bar, so every page shows
			// something before its large image arrives.
			setImage(i, smallUrlList, true);

		}

		// Adds one dot per page, all starting unselected.
		for (int i = 0; i < page; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.page_1);
			ll.addView(imgView);
			imgViews.add(imgView);
		}

		vp.setAdapter(new RecommendPagerAdapter());
		vp.setCurrentItem(currPage);// 设置当前页码
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				showImgs(position);
			}
		});
		// 更新页码指示
		showImgs(currPage);
	}

	/**
	 * 设置图片
	 */
	private void setImage(final int currPage, ArrayList<String> list,
			boolean flag) {

		// flag true loads with no listener and is used for small images. flag false shows and
		// hides that page's progress bar around the load and is used for large images. The
		// currPage parameter shadows the field and is final so the listener can read it.
		if (flag) {
			ImageLoader.getInstance().displayImage(list.get(currPage),
					ivMap.get(currPage), getOption());
		} else {
			ImageLoader.getInstance().displayImage(list.get(currPage),
					ivMap.get(currPage), getOptionBeforeLoading(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							pbMap.get(currPage).setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							pbMap.get(currPage).setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							pbMap.get(currPage).setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							pbMap.get(currPage).setVisibility(View.GONE);

						}
					});
		}

	}

	// Adapter
	class RecommendPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size(); // 视图集合的容量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the match is by identity.
			return arg0 == arg1;
		}

		// 从整个container中移除被要求的item
		@Override
		public void destroyItem(View container, int position,
				Object object) {
			ViewPager vp = (ViewPager) container;
			View view = views.get(position);
			// The view is only detached. It stays in views, and if the page comes back it is
			// re-added and its large image is loaded again.
			vp.removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager vp = (ViewPager) container;
			View view = views.get(position);
			vp.addView(view);// 在该项中添加指定位置换的页面
			// Runs every time a page is created, including the pages built around the start
			// position.
			setImage(position, bigUrlList, false);
			return view;
		}

	}

	/**
	 * 推荐页面获取显示图片的情况
	 */
	public DisplayImageOptions getOption() {
		// Both option builders produce the same settings: memory and disk caching, power-of-2
		// downsampling and ARGB_8888 bitmaps.
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	public DisplayImageOptions getOptionBeforeLoading() {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	// 显示图片
	private void showImgs(int position) {
		// 先 全部置为 page_1
		for (ImageView iv : imgViews) {
			iv.setImageResource(R.drawable.page_1);
		}
		// Every dot is reset to page_1 before the selected one becomes page_2. For example,
		// selecting index 2 of 4 leaves dots 0, 1 and 3 as page_1.
		ImageView iv = imgViews.get(position);
		iv.setImageResource(R.drawable.page_2);
	}

}
