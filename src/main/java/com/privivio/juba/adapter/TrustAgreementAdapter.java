/*
 * Shows a list of strings, one per ListView row, each row a trust_agreement_list_item whose single
 * TextView holds the string. Rows are recycled through a Holder kept in the view tag, as in the
 * comment list.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivio.juba.R;

import java.util.List;

/**
 * Lists the agreement, one line per row.
 */
public class TrustAgreementAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<String> list;

	public TrustAgreementAdapter(Context context, List<String> list) {
		super();
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of a NullPointerException.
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
		// Only a fresh row pays for inflation and the view lookup; recycled rows get their
		// TextView back from the tag.
		if (convertView == null) {
			_holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.trust_agreement_list_item, null);
			_holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		_holder.textViewContent.setText(list.get(position));
		return convertView;
	}

	private static class Holder {
		TextView textViewContent;
	}
}
