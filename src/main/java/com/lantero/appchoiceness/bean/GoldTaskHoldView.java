/*
 * Bare holder of one ImageView and four TextView references, with no methods.
 */
package com.lantero.appchoiceness.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class GoldTaskHoldView {

	public ImageView appIcon;
	public TextView title,description,need,exchange;
}
