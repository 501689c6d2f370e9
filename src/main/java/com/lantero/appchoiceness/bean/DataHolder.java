/*
 * Groups one ImageView, five TextViews, a ProgressBar and an int flag as public fields, with no
 * behaviour of its own.
 */
package com.lantero.appchoiceness.bean;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DataHolder {

    public ImageView iv_appIcon_item;//应用图标
    public TextView tv_title_item;
    public TextView tv_gold;
    public TextView tv_size_item;
    public TextView tv_percentage_item;
    public TextView  btn_item;
    public ProgressBar  progressBar_item;
    public int flag;
}
