/*
 * Compound button that inflates a text-and-icon layout into itself and switches both between
 * states named by the FLAG_ constants. Callers choose a state with setText(flag, context) and read
 * the label back with getText.
 */
package com.lantero.appchoiceness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

public class DownloadButton extends LinearLayout {
	/**
	 * These are the only values setText acts on; they are distinct ints, not bit flags.
	 */
	public static final int FLAG_DOWN = 1;
	public static final int FLAG_INSTALL = 2;
	public static final int FLAG_OPEN = 3;
	public static final int FLAG_UPDATE = 4;
	public static final int FLAG_WAIT = 5;
	public static final int FLAG_WEIXIN = 6;

	private TextView tv;
	private ImageView iv;

	public DownloadButton(Context context) {
		this(context, null);
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attachToRoot is true, so the inflated views become children of this LinearLayout and
		// findViewById can reach them.
		LayoutInflater.from(context).inflate(R.layout.dowmload, this, true);
		tv = (TextView) findViewById(R.id.tv_download);
		iv = (ImageView) findViewById(R.id.iv_download);

		// Making the whole row clickable and focusable lets it take taps as a single button.
		setClickable(true);
		setFocusable(true);
	}

	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		// This constructor does not inflate the layout, so tv and iv stay null for views built
		// through it.
		super(context, attrs, defStyle);
	}

	/**
	 * The cases are the FLAG_ constants, and an unknown flag leaves the view unchanged.
	 * Update, wait and WeChat login reuse the download icon.
	 */
	public void setText(int flag ,Context context) { 
		switch (flag) {
		case FLAG_DOWN:
			tv.setText(context.getResources().getString(R.string.down));
			iv.setBackgroundResource(R.drawable.recommend_download);
			break;
		case FLAG_INSTALL:
			tv.setText(context.getResources().getString(R.string.install));
			iv.setBackgroundResource(R.drawable.install);
			break;
		case FLAG_OPEN:
			tv.setText(context.getResources().getString(R.string.open));
			iv.setBackgroundResource(R.drawable.open);
			break;
		case FLAG_UPDATE:
			tv.setText(context.getResources().getString(R.string.update));
			iv.setBackgroundResource(R.drawable.recommend_download);
			break;
		case FLAG_WAIT:
			tv.setText(context.getResources().getString(R.string.wait));
			iv.setBackgroundResource(R.drawable.recommend_download);
			break;
		case FLAG_WEIXIN:
			tv.setText(context.getResources().getString(R.string.login_weixin));
			iv.setBackgroundResource(R.drawable.recommend_download);
			break;
		default:
			break;
		}
	}

	public String getText() {
		// This returns the label last set by setText.
		return tv.getText().toString();
	}
}
