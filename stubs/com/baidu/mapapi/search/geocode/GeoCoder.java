// Stand-in for the map SDK's GeoCoder: asks android.location.Geocoder on a worker thread, answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = null;
				try {
					List<Address> list = new Geocoder(ActivityThread.currentApplication())
							.getFromLocation(option.location.latitude, option.location.longitude, 1);
					if (!list.isEmpty()) {
						address = list.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					// none found: the result says so
				}
				// Any failure, including a network one, ends as RESULT_NOT_FOUND, whereas the SDK
				// has separate codes for such errors.
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}).start();
	}

	public void geocode(final GeoCodeOption option) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LatLng location = null;
				try {
					List<Address> list = new Geocoder(ActivityThread.currentApplication())
							.getFromLocationName(option.city + option.address, 1);
					if (!list.isEmpty()) {
						location = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
					}
				} catch (Exception e) {
					// none found: the result says so
				}
				final GeoCodeResult result = new GeoCodeResult(location);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetGeoCodeResult(result);
					}
				});
			}
		}).start();
	}
}
