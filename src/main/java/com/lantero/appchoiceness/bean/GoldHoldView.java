/*
 * Bare holder of one ImageView and four TextView references.
 */
package com.lantero.appchoiceness.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class GoldHoldView{

	public ImageView appIcon;
	public TextView title,need,surplus,exchange;
}
