/*
 * Static screen showing the new-features layout, whose back icon simply finishes the activity.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lantero.appchoiceness.R;

public class NewFunctionActivity extends BaseActivity {
	//新功能标题返回
	private ImageView iv_newfunction_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//将标题栏去掉
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activities.add(this);
		setContentView(R.layout.activity_newfunction);
		
		// 设置顶部导航条
		iv_newfunction_back = (ImageView) findViewById(R.id.iv_newfunction_back);
		iv_newfunction_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
