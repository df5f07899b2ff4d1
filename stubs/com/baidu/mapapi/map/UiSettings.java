// Stand-in for the map SDK's UiSettings: the map gesture switch.
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean allGesturesEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		// Only records the flag; no map reacts to it.
		allGesturesEnabled = enabled;
	}

	public boolean isAllGesturesEnabled() {
		return allGesturesEnabled;
	}
}
