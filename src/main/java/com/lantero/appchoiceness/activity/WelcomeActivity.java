/*
 * Shows a three-page welcome pager only on first launch, then moves on to MyTabHost. onCreate
 * reads the "init" flag from the "initWelcome" preferences. If the flag is unset, it plays the
 * welcome string and builds the pager; otherwise it starts MyTabHost straight away and finishes.
 * Every page change, from a swipe or from the previous/next buttons, goes through the page
 * listener, which updates the indicator images and which buttons show. Only the open button sets
 * the flag, so the guide reappears on each launch until the user taps it on the last page.
 */
package com.lantero.appchoiceness.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Index of the shown page, kept within 0..2 by onClick and overwritten by onPageSelected
	 * whenever the pager settles on a page.
	 */
	private int currentPosition;
	private TextView tvTitle;
	private Button bTop, bBottom,bOpen;
	private TextView tvRight;
	/**
	 * The three inflated pages. The adapter adds and removes these same instances, so each page
	 * keeps its view state across swipes.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Indicator images come from the activity's own layout and are stored in page order, so a page
	 * index picks its image.
	 */
	private List<ImageView> imgViews = new ArrayList<ImageView>();
	private TextView tv1, tv2, tv3;
	private SharedPreferences spf;
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_view);
		activities.add(this);
		spf = getSharedPreferences("initWelcome", MODE_PRIVATE);
		mEditor = spf.edit();
		// A missing flag reads as false, so a fresh install takes the welcome path.
		if (!spf.getBoolean("init", false)) {
			suoffline.play(getResources().getString(R.string.welcomeWord));
			initView();
		} else {
			startActivity(new Intent(this, MyTabHost.class));
			finish();
		}
	}

	private void initView() {
		currentPosition = 0;
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		bTop = (Button) findViewById(R.id.pageViewTopButton);
		bTop.setOnClickListener(this);
		// Page 0 has no previous page, so the back button starts hidden.
		bTop.setVisibility(View.GONE);

		bBottom = (Button) findViewById(R.id.pageViewBottomButton);
		bBottom.setOnClickListener(this);
		bBottom.setBackgroundResource(R.drawable.orangemax);
		
		bOpen=(Button) findViewById(R.id.pageview_open);
		bOpen.setOnClickListener(this);
		
		
		View page1 = LayoutInflater.from(this).inflate(R.layout.page1, null);
		View page2 = LayoutInflater.from(this).inflate(R.layout.page2, null);
		View page3 = LayoutInflater.from(this).inflate(R.layout.page3, null);
		

		views.add(page1);
		views.add(page2);
		views.add(page3);
		
		ImageView img1 = (ImageView) findViewById(R.id.iv_page1);
		ImageView img2 = (ImageView) findViewById(R.id.iv_page2);
		ImageView img3 = (ImageView) findViewById(R.id.iv_page3);
		
		imgViews.add(img1);
		imgViews.add(img2);
		imgViews.add(img3);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				currentPosition = position;
				showImgs(currentPosition);
				// The cases follow the page count of three. On page 2 both arrows are hidden, so
				// bOpen is the only way forward.
				switch (currentPosition) {
				case 0:
					bTop.setVisibility(View.GONE);
					bOpen.setVisibility(View.GONE);
					bBottom.setVisibility(View.VISIBLE);
					bBottom.setBackgroundResource(R.drawable.orangemax);
					break;
				case 1:
					bTop.setVisibility(View.VISIBLE);
					bBottom.setVisibility(View.VISIBLE);
					bOpen.setVisibility(View.GONE);
					bBottom.setBackgroundResource(R.drawable.bluemax);
					break;
				case 2:
					bTop.setVisibility(View.GONE);
					bBottom.setVisibility(View.GONE);
					bOpen.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The listener fires only on page changes, so the first page's indicator is marked here by
		// hand.
		showImgs(0);
	}
	
	/**
	 * 点击一个之后，其他变灰
	 * @param position
	 */
	private void showImgs(int position) {
		// Resets every indicator to the page1 drawable, then gives the selected one page2. The
		// position must be 0..2, or get throws.
		for(ImageView iv : imgViews){
			iv.setImageResource(R.drawable.page1);
		}
		
		imgViews.get(position).setImageResource(R.drawable.page2);
	}
	
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns each page's view as its own key, so an identity comparison
			// matches them.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {


			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position));
			return views.get(position);

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pageview_open:
			// commit writes the flag before MyTabHost starts, so onCreate skips the guide on every
			// later launch.
			mEditor.putBoolean("init", true);
			mEditor.commit();
			startActivity(new Intent(this, MyTabHost.class));
			finish();
			break;
		case R.id.pageViewTopButton:
			// Steps back without going below 0; for example, page 1 gives 0. setCurrentItem then
			// fires onPageSelected, which resets the buttons.
			currentPosition = currentPosition == 0 ? 0 : --currentPosition;

			viewPager.setCurrentItem(currentPosition);
			break;
		case R.id.pageViewBottomButton:

			// Steps forward, capped at 2, the last page index; from page 1 this gives 2, which
			// reveals bOpen.
			currentPosition = currentPosition == 2 ? 2 : ++currentPosition;
			viewPager.setCurrentItem(currentPosition);

			break;
		}
	}
}
