/*
 * Binds a list of messages to list rows showing title, content and creation time, reusing inflated
 * rows through a holder kept in each view's tag.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.Msg;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private static final String TAG = MsgAdapter.class.getName();

	private Context context;

	private LayoutInflater layoutInflater;

	private List<Msg> list;

	public MsgAdapter(Context context, List<Msg> list) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the other methods receive no positions.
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
		// Rows are inflated and their text views looked up only once, and later binds read the
		// holder back from the recycled view's tag.
		if (convertView == null) {
			_holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.msg_list_item, null);
			_holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			_holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
			_holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		Msg item = list.get(position);
		_holder.textViewTitle.setText(item.getTitle());
		_holder.textViewContent.setText(item.getContent());
		// The creation time is shown as the message returns it, without formatting.
		_holder.textViewTime.setText(item.getCreate_time());
		return convertView;
	}


	/**
	 * Holds the three text views of one row.
	 */
	private final class Holder {
		TextView textViewTitle;
		TextView textViewContent;
		TextView textViewTime;
	}

}
