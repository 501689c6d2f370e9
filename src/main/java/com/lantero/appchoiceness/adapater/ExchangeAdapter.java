/*
 * Builds list rows for an exchange screen from the JSONArray held by ExchangeActivity, one row per
 * JSON object, each with an image, a coin label and an exchange button. Each row compares the
 * user's stored gold with the item's coin price to decide whether the button is enabled. It also
 * tags the button with the item's id, so one shared ExChangeBtnOnClickListener can tell which item
 * was pressed.
 */
package com.lantero.appchoiceness.adapater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.ExchangeActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.listener.ExChangeBtnOnClickListener;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAdapter extends BaseAdapter{
	private ExchangeActivity context;
	private JSONObject object;
	private ExChangeBtnOnClickListener listener;
	
	public ExchangeAdapter(ExchangeActivity context) {
		this.context = context;
		// One listener instance serves every row; it tells items apart only by the Long id placed
		// in the button's tag.
		listener = new ExChangeBtnOnClickListener(context);
	}

	@Override
	public int getCount() {
		// The count follows the activity's array directly, so the activity must have that array
		// set before the list first queries the adapter.
		return context.array.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExchangeHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.exchange_item, null);
			holder = new ExchangeHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_exchange_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_exchange_title);
			holder.money = (TextView) convertView.findViewById(R.id.tv_exchange_right);
			// The button caption never changes, so it is set once when a row view is inflated
			// rather than on every bind.
			holder.money.setText(context.getResources().getString(R.string.exchange));
			convertView.setTag(holder);
		}else{
			holder = (ExchangeHolder) convertView.getTag();
		}
		try {
			object = context.array.getJSONObject(position);
			ImageLoader.getInstance().displayImage(object.getString("img"), 
					holder.icon, ImageUtil.getOption(R.drawable.load));
			holder.title.setText(object.getInt("coin") + TextUtil.COULDMARK);
			// Attaching a click listener makes a view clickable, so this call must come before the
			// setClickable calls below, or a disabled button would become clickable again.
			holder.money.setOnClickListener(listener);
			//money为绿色按钮，表示是可以兑换的奖品
			if(Integer.parseInt(UserInfoSp.getInstance(context).getUserGold()) >= object.getInt("coin")){
				holder.money.setBackgroundResource(R.drawable.btn_green_pre);
				holder.money.setClickable(true);
			}else{
				holder.money.setBackgroundResource(R.drawable.btn_white_pre);
				holder.money.setClickable(false);
			}
			// getLong stores a boxed Long as the tag, which the shared listener reads back to pick
			// the item.
			holder.money.setTag(object.getLong("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ExchangeHolder{
		ImageView icon;
		TextView title;
		TextView money;
	}

}
