/*
 * Horizontal progress bar whose range is fixed at 0 to 100, so progress is given as a percentage.
 */
package com.lantero.appchoiceness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 详情页的水平下载进度条，最大值100
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
