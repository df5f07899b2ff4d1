/*
 * Binds a list of coupons to list rows, reusing inflated row views through a holder stored in each
 * view's tag. Each row shows the amount, name, expiry date and a message, and its colours and
 * background depend on whether the coupon is valid. Rows for invalid coupons are also disabled, so
 * the list does not treat them as selectable. getCount returns zero for a null list, so the
 * position-based methods are only asked for positions in a non-null list.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.Coupon;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class CouponAdapter extends BaseAdapter {
	private static final String TAG = CouponAdapter.class.getName();

	private Context context;

	private LayoutInflater layoutInflater;

	private List<Coupon> list;

	public CouponAdapter(Context context, List<Coupon> list) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false here makes the row for an invalid coupon non-clickable and non-selectable in
	 * the list.
	 */
	@Override
	public boolean isEnabled(int position) {
		return list.get(position).isValid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _holder = null;
		// A view is inflated and its child views looked up only when no recycled view is passed
		// in, and a recycled view carries its holder in its tag.
		if (convertView == null) {
			_holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.coupon_list_item, null);
			_holder.textViewYuan = (TextView) convertView.findViewById(R.id.textViewYuan);
			_holder.textViewMoney = (TextView) convertView.findViewById(R.id.textViewMoney);
			_holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			_holder.textViewExpirationTime = (TextView) convertView.findViewById(R.id.textViewExpirationTime);
			_holder.textViewValid = (TextView) convertView.findViewById(R.id.textViewValid);
			_holder.llRoot = convertView.findViewById(R.id.llRoot);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		Coupon item = list.get(position);
		_holder.textViewMoney.setText(item.getMoney().toString());
		_holder.textViewName.setText(item.getName());
		// The expiry time is formatted as year-month-day only, dropping the time of day.
		_holder.textViewExpirationTime.setText("有效期至"+DateFormatUtils.format(item.getExpiration_time(), "yyyy-MM-dd"));
		_holder.textViewValid.setText(item.getDisplay_msg());
		// Both branches set every text colour and the background, so a recycled row never keeps
		// the look of the coupon it showed before.
		if(item.isValid()){//有效
			int valid = context.getResources().getColor(R.color.coupon_valid);
			int normal = context.getResources().getColor(R.color.coupon_normal);
			
			_holder.textViewYuan.setTextColor(valid);
			_holder.textViewMoney.setTextColor(valid);
			_holder.textViewName.setTextColor(normal);
			_holder.textViewExpirationTime.setTextColor(normal);
			_holder.textViewValid.setTextColor(normal);
			_holder.llRoot.setBackgroundResource(R.drawable.img_coupon_valid);
		}else{
			int invalid =  context.getResources().getColor(R.color.coupon_invalid);
			_holder.textViewYuan.setTextColor(invalid);
			_holder.textViewMoney.setTextColor(invalid);
			_holder.textViewName.setTextColor(invalid);
			_holder.textViewExpirationTime.setTextColor(invalid);
			_holder.textViewValid.setTextColor(invalid);
			_holder.llRoot.setBackgroundResource(R.drawable.img_coupon_invalid);
		}
		
		return convertView;
	}

	private final class Holder {

		TextView textViewYuan;
		TextView textViewMoney;
		TextView textViewName;
		TextView textViewExpirationTime;
		TextView textViewValid;
		View llRoot;
	}

}
