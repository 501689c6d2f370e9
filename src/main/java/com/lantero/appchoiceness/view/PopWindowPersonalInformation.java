/*
 * Bottom popup with photo, album and cancel buttons for choosing a head image. The caller supplies
 * the layout resource and one click listener shared by all three buttons, which it tells apart by
 * view id. The layout must contain those ids and personalinformation_pop_layout. Releasing a touch
 * above that inner layout closes the popup.
 */
package com.lantero.appchoiceness.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lantero.appchoiceness.R;

/**
 * 选择添加头像的pop
 */
public class PopWindowPersonalInformation extends PopupWindow {

		private Button btn_takephoto, btn_ablum, btn_cancal;
		private View mMenuView;
		
		public PopWindowPersonalInformation(Activity context,View.OnClickListener itemsOnClick,int res,boolean isAddHead) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated with no parent, so the popup's size comes from setWidth and
			// setHeight below.
			mMenuView = inflater.inflate(res, null);
			
			btn_takephoto = (Button) mMenuView.findViewById(R.id.information_pop_phto);
			btn_ablum = (Button) mMenuView.findViewById(R.id.information_pop_ablum);
			btn_cancal = (Button) mMenuView.findViewById(R.id.information_pop_cancal);
			
			// 设置按钮监听
			btn_takephoto.setOnClickListener(itemsOnClick);
			btn_ablum.setOnClickListener(itemsOnClick);
			btn_cancal.setOnClickListener(itemsOnClick);
			

			// 设置弹出窗体的View
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// This is the inner layout's top edge within the root, and a release above it
					// counts as a tap outside the buttons.
					int height = mMenuView.findViewById(R.id.personalinformation_pop_layout).getTop();
					
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// It returns true for every event, so the root view consumes every touch that
					// reaches it.
					return true;
				}
			});
		}
}
