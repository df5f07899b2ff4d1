/*
 * Binds a list of past orders to list rows, reusing inflated rows through a holder kept in each
 * view's tag. Each row shows the departure place, cost, order number, end time and a label saying
 * whether the order was evaluated.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.Order;

import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private List<Order> list;

	public HistoryOrderAdapter(Context context, List<Order> list) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are not asked for any position.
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
		// Inflation and view lookup happen only for a new row, since a recycled view already holds
		// its holder in its tag.
		if (convertView == null) {
			_holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.order_list_item, null);
			_holder.textViewDeparture = (TextView) convertView.findViewById(R.id.textViewDeparture);
			_holder.textViewAmount = (TextView) convertView.findViewById(R.id.textViewAmount);
			_holder.textViewOrderNo = (TextView) convertView.findViewById(R.id.textViewOrderNo);
			_holder.textViewCreateTime = (TextView) convertView.findViewById(R.id.textViewCreateTime);
			_holder.textViewInfo = (TextView) convertView.findViewById(R.id.textViewInfo);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		Order item = list.get(position);
		_holder.textViewDeparture.setText(String.format("出发地:%s", item.getDeparture()));
		_holder.textViewAmount.setText(String.format("%s元", item.getCost()));
		_holder.textViewOrderNo.setText(String.format("订单号:%s", item.getOrder_id()));
		// The end time is shown as the order returns it, without formatting.
		_holder.textViewCreateTime.setText(item.getOrder_end_time());
		// The evaluated flag picks one of the two fixed labels, so the text is always replaced on
		// a recycled row.
		_holder.textViewInfo.setText(item.isEvaluated()?"已评价":"未评价");
		
		return convertView;
	}

	private static class Holder {
		TextView textViewDeparture;
		TextView textViewAmount;
		TextView textViewOrderNo;
		TextView textViewCreateTime;
		TextView textViewInfo;
	}
}
