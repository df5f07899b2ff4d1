// Stand-in for the map SDK's BaiduMap: keeps what the app sets, with getters for tests.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapTouchListener {
		void onTouch(MotionEvent motionEvent);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapStatus mapStatus = new MapStatus(null, 0);
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private final UiSettings uiSettings = new UiSettings();
	private OnMapTouchListener onMapTouchListener;
	private OnMarkerClickListener onMarkerClickListener;

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target != null ? update.target : mapStatus.target,
				update.zoom != null ? update.zoom : mapStatus.zoom);
	}

	/**
	 * Jumps at once here, while the real map animates to the new status.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getMyLocationConfiguration() {
		return myLocationConfiguration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * Only records the overlay; the real map draws it.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		onMapTouchListener = listener;
	}

	public OnMapTouchListener getOnMapTouchListener() {
		return onMapTouchListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}
}
