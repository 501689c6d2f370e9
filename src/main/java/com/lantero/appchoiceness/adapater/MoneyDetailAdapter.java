/*
 * Binds transaction-detail rows from a list of MoneyDetail records supplied through setMds. Each
 * row shows an icon loaded by Universal Image Loader, a log text, a log time and a money amount.
 * The adapter has no data until setMds is called, and each getView reuses the DetailHolder stored
 * in the row view's tag.
 */
package com.lantero.appchoiceness.adapater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.TransactionDetailsActivity;
import com.lantero.appchoiceness.bean.DetailHolder;
import com.lantero.appchoiceness.bean.MoneyDetail;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 交易明细界面listView中的适配器
 */
public class MoneyDetailAdapter extends BaseAdapter {
	private TransactionDetailsActivity context;
	private List<MoneyDetail> mds;
	private MoneyDetail md;
	private DetailHolder holder;
	private JSONObject object;

	public MoneyDetailAdapter(TransactionDetailsActivity context) {
		this.context = context;
	}

	public List<MoneyDetail> getMds() {
		return mds;
	}

	/**
	 * Replaces the backing list by reference; the owner still has to call notifyDataSetChanged for
	 * the list view to redraw.
	 */
	public void setMds(List<MoneyDetail> mds) {
		this.mds = mds;
	}

	@Override
	public int getCount() {
		// setMds must have been called with a non-null list before the list view asks for the
		// count, or this throws.
		return mds.size();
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_mingxi, null);
			holder = new DetailHolder();
			
			holder.tv_title_item = (TextView) convertView
					.findViewById(R.id.tv_title_item);
			holder.tv_maketime = (TextView) convertView
					.findViewById(R.id.tv_maketime);
			holder.tv_moneydetail = (TextView) convertView
					.findViewById(R.id.tv_moneydetail);
			holder.iv_appIcon_item = (ImageView) convertView
					.findViewById(R.id.iv_appIcon_item);

			// flag records only the position the view was first inflated for and is not updated
			// when the view is recycled.
			holder.flag = position;
			convertView.setTag(holder);
		} else {
			holder = (DetailHolder) convertView.getTag();
		}
			
		md = mds.get(position);
		ImageLoader.getInstance().displayImage(md.getImageUri(), 
				holder.iv_appIcon_item,	ImageUtil.getOption(R.drawable.load));
		holder.tv_title_item.setText(md.getLogInfo());
		// Both the time and the money are turned into Strings before setText, so the CharSequence
		// overload is used rather than the resource-id overload that takes an int.
		holder.tv_maketime.setText(TextUtil.EMPTY_STR + md.getLogTime());
		holder.tv_moneydetail.setText(String.valueOf(md.getMoney()));

		return convertView;
	}

}
