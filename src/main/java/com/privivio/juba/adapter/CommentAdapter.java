/*
 * Feeds a ListView one row per Comment. getView inflates comment_list_item only when no recycled
 * row is offered, caches its rating bar and two text views in a Holder kept as the row's tag, then
 * fills them from the Comment at that position. The list is kept by reference, not copied, so rows
 * show its contents at the time they are drawn.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.Comment;

import java.util.List;

/**
 * Lists a driver's comments with rating, suggestion and comment time.
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<Comment> list;

	public CommentAdapter(Context context, List<Comment> list) {
		super();
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any comments arrive.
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
		// A null convertView means no row can be reused, so the layout is inflated and looked up
		// once; a recycled row gets its Holder back from the tag and skips findViewById.
		if (convertView == null) {
			_holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.comment_list_item, null);
			_holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			_holder.textViewSuggestion = (TextView) convertView.findViewById(R.id.textViewSuggestion);
			_holder.textViewCommentTime = (TextView) convertView.findViewById(R.id.textViewCommentTime);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		Comment item = list.get(position);
		_holder.ratingbar.setRating(item.getRating());
		_holder.textViewSuggestion.setText(item.getSuggestion());
		_holder.textViewCommentTime.setText(item.getComment_time());
		return convertView;
	}

	private static class Holder {
		RatingBar ratingbar;
		TextView textViewSuggestion;
		TextView textViewCommentTime;
	}
}
