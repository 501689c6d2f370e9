/*
 * Builds a two-tab TabActivity in which each tab has an indicator inflated from tab_item, showing
 * a label and a selector drawable, and its content is an activity started by an Intent. The label,
 * activity class and drawable for a tab share the same index across three parallel collections.
 */
package com.lantero.appchoiceness.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

import java.util.ArrayList;

public class MyTabHost extends TabActivity {
	private TabHost mTabHost;
    private TabHost.TabSpec mTabSpec;
	private Class[] mClass;
	private ArrayList<String> strList;
	private View view;
	private TextView mTextView;
	private ImageView mImageView;
	private int[] resources_iv;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_classify);
		strList = new ArrayList<String>();
		strList.add("推荐");
		strList.add("应用");
		mClass = new Class[] { ChoicenessApp.class, Classify_GV.class };
		resources_iv = new int[] {
				R.drawable.recommend_selector,
				R.drawable.app_classify_selector };
		mTabHost = this.getTabHost();
		// The bound of 2 is hard-coded, so strList, mClass and resources_iv must each hold at
		// least two entries in matching order. The tags become ID_0 and ID_1, and the fields are
		// overwritten on each pass, keeping only the last tab's values.
		for (int i = 0; i < 2; i++) {
			mTabSpec = mTabHost.newTabSpec("ID_" + i);
			view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			mTextView = (TextView) view.findViewById(R.id.tab_tit_txt);
			mImageView = (ImageView) view.findViewById(R.id.tab_tit_iv);
			mTextView.setText(strList.get(i));
			mImageView.setBackgroundResource(resources_iv[i]);
			intent = new Intent(this, mClass[i]);
			mTabSpec.setIndicator(view);
			mTabSpec.setContent(intent);
			mTabHost.addTab(mTabSpec);
		}
	}

}
