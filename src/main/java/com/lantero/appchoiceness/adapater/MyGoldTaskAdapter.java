/*
 * Lists gold-earning tasks from a JSONArray, reusing the itemmygold row layout with its percentage
 * and surplus views hidden. Each row shows the task's icon, name, coin reward and description, and
 * compares the completed count with the required num. When count reaches num the button is a
 * disabled "已完成"; otherwise a "查看" button opens CheckTaskActivity with the task packed into a
 * TaskInfo.
 */
package com.lantero.appchoiceness.adapater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.CheckTaskActivity;
import com.lantero.appchoiceness.bean.GoldTaskHoldView;
import com.lantero.appchoiceness.bean.TaskInfo;
import com.lantero.appchoiceness.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoldTaskAdapter extends BaseAdapter {

	private Context context;
	private JSONArray array;
	private JSONObject jo;
	private GoldTaskHoldView mGoldTaskHoldView;
	
	public MyGoldTaskAdapter(Context context,JSONArray arr) {
		this.context = context;
		this.array = arr;
	}
	
	@Override
	public int getCount() {
		// A null or empty array gives 0 rows instead of failing on array.length().
		return (array == null || array.length() == 0 ? 0 :array.length());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.itemmygold, null);
			// These views are hidden once at inflation; recycled rows come from this same layout,
			// so they stay hidden.
			convertView.findViewById(R.id.tv_percentage_item).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_surplus_item).setVisibility(View.GONE);
			
			mGoldTaskHoldView = new GoldTaskHoldView();
			
			mGoldTaskHoldView.appIcon = (ImageView) convertView.findViewById(R.id.iv_appIcon_item);
			mGoldTaskHoldView.title = (TextView) convertView.findViewById(R.id.tv_title_item);
			mGoldTaskHoldView.need = (TextView)convertView.findViewById(R.id.tv_need_item);
			mGoldTaskHoldView.description = (TextView) convertView.findViewById(R.id.tv_description_title);
			mGoldTaskHoldView.exchange = (TextView) convertView.findViewById(R.id.btn_item);
			mGoldTaskHoldView.exchange.setText("查看");
						
			convertView.setTag(mGoldTaskHoldView);
		}
		else
		{
			mGoldTaskHoldView = (GoldTaskHoldView)convertView.getTag();
		}
		
		try {
			
			// jo and mGoldTaskHoldView are shared fields overwritten on every bind, so they only
			// describe the most recently bound row.
			jo = array.getJSONObject(position);
			ImageUtil.setImageLoader(jo.getString("img"), mGoldTaskHoldView.appIcon);
			mGoldTaskHoldView.title.setText(jo.getString("name"));
			mGoldTaskHoldView.need.setText("+金币" + jo.getString("coin"));
			mGoldTaskHoldView.description.setText( " " + jo.getString("description"));
			
			int stat = jo.getInt("count");
			
			// Example: count 3 with num 3 marks the task done, while count 1 with num 3 leaves it
			// open for viewing.
			if(stat >= jo.getInt("num"))
			{
				// A recycled button may still hold an earlier click listener; setClickable(false)
				// is what stops touches from reaching it.
				mGoldTaskHoldView.exchange.setBackgroundResource(R.drawable.grayrectcirmin);
				mGoldTaskHoldView.exchange.setClickable(false);
				mGoldTaskHoldView.exchange.setText("已完成");
			}
			else
			{
				/*
				 * 任务中心：进入任务详情
				 */
				mGoldTaskHoldView.exchange.setBackgroundResource(R.drawable.selector_green_gray);
				mGoldTaskHoldView.exchange.setClickable(true);
				// The caption is set again here because a recycled row may still show "已完成" from a
				// completed task.
				mGoldTaskHoldView.exchange.setText("查看");
				// The position is stored on the button and read at click time, so a recycled
				// button opens the task it is bound to now.
				mGoldTaskHoldView.exchange.setTag(position);
				mGoldTaskHoldView.exchange.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int position = (Integer)v.getTag();
						TaskInfo mTaskInfo = new TaskInfo();
						try {
							mTaskInfo.id = array.getJSONObject(position).getString("id");
							mTaskInfo.name = array.getJSONObject(position).getString("name");
							mTaskInfo.img = array.getJSONObject(position).getString("img");
							mTaskInfo.coin = array.getJSONObject(position).getString("coin");
							mTaskInfo.description = array.getJSONObject(position).getString("description");	
							// The status is recomputed from the array at click time with the same
							// count-versus-num rule that chose the button's state.
							mTaskInfo.status = array.getJSONObject(position).getInt("count") >= array.getJSONObject(position).getInt("num");
							
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("taskInfo", mTaskInfo);
							
							Intent mIntent = new Intent(context,CheckTaskActivity.class);
							mIntent.putExtras(mBundle);
							context.startActivity(mIntent);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
