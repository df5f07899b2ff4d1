/*
 * Binds a list of trades to list rows showing type name, creation time, signed amount and a status
 * label, reusing rows through a holder in each view's tag. The status code chooses the label and,
 * together with the sign of the amount, the amount's colour.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.Trade;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TradeListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private List<Trade> list;

	public TradeListAdapter(Context context, List<Trade> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _holder = null;
		if (convertView == null) {
			_holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.trade_list_item, null);
			_holder.textViewTradeName = (TextView) convertView.findViewById(R.id.textViewTradeName);
			_holder.textViewAmount = (TextView) convertView.findViewById(R.id.textViewAmount);
			_holder.textViewTradeTime = (TextView) convertView.findViewById(R.id.textViewTradeTime);
			_holder.textViewTradeStatus = (TextView) convertView.findViewById(R.id.textViewTradeStatus);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		Trade item = list.get(position);
		_holder.textViewTradeName.setText(item.getType_name());
		// The creation time is read as a count of milliseconds since the epoch and shown as
		// year-month-day hour:minute in the default time zone.
		_holder.textViewTradeTime.setText(DateFormatUtils.format(new Date(Long.valueOf(item.getCreate_time())), "yyyy-MM-dd HH:mm"));
		Double amount = item.getAmount();
		String amountStr;
		// Only positive amounts get an explicit plus sign, while zero and negative amounts use
		// Double's own text, so 12.5 shows +12.5, -3.0 shows -3.0 and 0.0 shows 0.0.
		if (amount > 0) {
			amountStr = "+" + amount;
		} else {
			amountStr = "" + amount;
		}
		_holder.textViewAmount.setText(amountStr);
		String statusStr = "";
		// A recycled row starts again from the plain text colour, which only the cases below change.
		_holder.textViewAmount.setTextColor(_holder.textViewTradeName.getTextColors());
		// Status 0 uses the invalid-coupon colour, and status 1 colours income green and spending
		// yellow while zero keeps the plain colour. Statuses 2 and 3 only set a label, and any
		// other code leaves the label empty.
		switch (item.getStatus()) {
		case 0:
			statusStr = "交易创建";
			_holder.textViewAmount.setTextColor(context.getResources().getColor(R.color.coupon_invalid));
			break;
		case 1:
			statusStr = "交易成功";
			if (amount > 0)
				_holder.textViewAmount.setTextColor(Color.GREEN);
			else if (amount < 0)
				_holder.textViewAmount.setTextColor(context.getResources().getColor(R.color.yellow));

			break;
		case 2:
			statusStr = "交易失败";
			break;
		case 3:
			statusStr = "等待响应";
			break;
		default:
			break;
		}
		_holder.textViewTradeStatus.setText(statusStr);
		return convertView;
	}

	/**
	 * Caches the four text views of a row so each bind skips the view lookups.
	 */
	private static class Holder {
		TextView textViewTradeName;
		TextView textViewAmount;
		TextView textViewTradeTime;
		TextView textViewTradeStatus;
	}
}
