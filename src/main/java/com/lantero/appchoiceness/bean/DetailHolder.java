/*
 * Public-field holder of an icon, a title, two more TextViews and an int flag.
 */
package com.lantero.appchoiceness.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class DetailHolder {

    public ImageView iv_appIcon_item;//应用图标
    public TextView tv_title_item;
    public int flag;

    public TextView tv_maketime,tv_moneydetail;
}
