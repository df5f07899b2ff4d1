// Stand-in for the location SDK's LocationClient: the last known fix of LocationManager (GPS, else network), its address from android.location.Geocoder, delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Reports only the last known fix, nothing when there is none, and at most one fix per call
	 * with coordinates as Android gives them; the real client locates the device itself, converts
	 * to the set coordinate type and keeps reporting when a scan span is set.
	 */
	public void requestLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last == null) {
			return;
		}
		final Location fix = last;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
						option.isNeedAddress ? addressOf(fix) : null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : listeners) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	private String addressOf(Location fix) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return list.isEmpty() ? null : list.get(0).getAddressLine(0);
		} catch (Exception e) {
			return null;
		}
	}
}
