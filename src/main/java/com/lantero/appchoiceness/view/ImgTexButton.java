/*
 * Compound view that inflates an icon-and-text layout into itself and exposes setters for the
 * label and image, plus a getter for the label.
 */
package com.lantero.appchoiceness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

public class ImgTexButton extends LinearLayout {

	private TextView tv;
	private ImageView iv;

	public ImgTexButton(Context context) {
		this(context, null);
	}

	public ImgTexButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.img_tex_btn, this, true);
		tv = (TextView) findViewById(R.id.tv_img_tex_btn);
		iv = (ImageView) findViewById(R.id.iv_img_tex_btn);

		setClickable(true);
		setFocusable(true);
	}

	public ImgTexButton(Context context, AttributeSet attrs, int defStyle) {
		// This skips inflation, so tv and iv stay null for views built this way.
		super(context, attrs, defStyle);
	}

	public void setText(String text) { 
			tv.setText(text);
	}

	public void setIcon(int icon) {
		iv.setImageResource(icon);
	}

	public String getText() {
		return tv.getText().toString();
	}
}
