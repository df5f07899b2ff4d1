/*
 * Makes Geocoder lookups under Robolectric answer from two fixed places. Reverse lookups return
 * the nearest listed point and forward lookups an exact name match, each as a one-element list.
 */
package com.privivio.juba;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for the tests: a few known places, the nearest one names a point. */
@Implements(Geocoder.class)
public class FakeGeocoder {

	static final String[] NAMES = { "北京市东城区王府井大街", "北京市朝阳区建国路" };
	/**
	 * POINTS[i] holds the latitude and longitude of NAMES[i], so both arrays must keep the same
	 * length and order.
	 */
	static final double[][] POINTS = { { 39.9150, 116.4040 }, { 39.9080, 116.4600 } };

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Nearest is the straight-line distance in degrees, and a tie keeps the earlier entry;
		// maxResults is not used.
		int nearest = 0;
		for (int i = 1; i < POINTS.length; i++) {
			if (Math.hypot(POINTS[i][0] - latitude, POINTS[i][1] - longitude)
					< Math.hypot(POINTS[nearest][0] - latitude, POINTS[nearest][1] - longitude)) {
				nearest = i;
			}
		}
		return place(nearest);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return place(i);
			}
		}
		// An unknown name gives an empty list rather than null.
		return new ArrayList<Address>();
	}

	private static List<Address> place(int i) {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, NAMES[i]);
		address.setLatitude(POINTS[i][0]);
		address.setLongitude(POINTS[i][1]);
		List<Address> list = new ArrayList<Address>();
		list.add(address);
		return list;
	}
}
