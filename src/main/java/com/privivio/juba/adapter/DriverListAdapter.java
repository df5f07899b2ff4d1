/*
 * Binds a list of drivers to list rows, reusing inflated rows through a holder kept in each view's
 * tag. Each row shows the driver's photo, loaded by the shared image loader, plus the name,
 * distance, a read-only star rating, id, trip count and years of driving.
 */
package com.privivio.juba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privivio.juba.R;
import com.privivio.juba.model.Driver;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DriverListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private List<Driver> list;

	public DriverListAdapter(Context context, List<Driver> list) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
			convertView = layoutInflater.inflate(R.layout.driver_item, null);
			_holder.imgDriverHead = (ImageView) convertView.findViewById(R.id.img_driver_head);
			_holder.textDriverName = (TextView) convertView.findViewById(R.id.textDriverName);
			_holder.textDistance = (TextView) convertView.findViewById(R.id.textDistance);
			_holder.roomRatingbar = (RatingBar) convertView.findViewById(R.id.roomRatingbar);
			_holder.textCustomId = (TextView) convertView.findViewById(R.id.textCustomId);
			_holder.textDriveTime = (TextView) convertView.findViewById(R.id.textDriveTime);
			_holder.textDrivingYears = (TextView) convertView.findViewById(R.id.textDrivingYears);
			convertView.setTag(_holder);
		} else {
			_holder = (Holder) convertView.getTag();
		}
		Driver driver = list.get(position);
		// The photo is loaded through the global ImageLoader instance into this row's image view.
		ImageLoader.getInstance().displayImage(driver.getDriver_img(), _holder.imgDriverHead);
		_holder.textDriverName.setText(driver.getDriver_name());
		// The distance is divided by 1000 and shown with one decimal, so 1534 becomes 1.5.
		_holder.textDistance.setText(String.format("距离：%.1f公里", (Double.valueOf(driver.getDistance()) / 1000d)));
		// Marking the bar as an indicator stops the user from changing the shown rating by touch.
		_holder.roomRatingbar.setIsIndicator(true);
		// The grade is halved before display, so a grade of 8 shows four stars.
		_holder.roomRatingbar.setRating(Float.valueOf(driver.getGrade()) / 2);

		_holder.textCustomId.setText(driver.getDriver_id());
		_holder.textDriveTime.setText(String.format("代驾：%s次", driver.getDrive_time()));
		_holder.textDrivingYears.setText(String.format("驾龄：%s年", driver.getDriving_years()));
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class Holder {

		ImageView imgDriverHead;
		TextView textDriverName;
		TextView textDistance;
		RatingBar roomRatingbar;
		TextView textCustomId;
		TextView textDriveTime;
		TextView textDrivingYears;
	}
}
