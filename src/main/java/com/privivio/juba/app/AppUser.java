/*
 * Keeps the signed-in user's profile together with the position the app works from. Latitude and
 * longitude are stored as two doubles and converted to and from the map SDK's LatLng only on
 * demand. getLl builds a new object on every call, and setLl copies the two coordinates out of the
 * one it is given.
 */
package com.privivio.juba.app;

import com.baidu.mapapi.model.LatLng;

/**
 * The signed-in user and the position in use.
 */
public class AppUser {
	private String phoneNumber;
	private String tokenId;
	private String nickname;
	private String sex;
	private String urgentContactPhoneNumber;
	private String commonDestination;
	private String locationAddress;
	/**
	 * Set to true when the position came from an address the user typed, as ManualPositionActivity
	 * does.
	 */
	private boolean isManualPosition;
	private double lat;
	private double lng;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUrgentContactPhoneNumber() {
		return urgentContactPhoneNumber;
	}

	public void setUrgentContactPhoneNumber(String urgentContactPhoneNumber) {
		this.urgentContactPhoneNumber = urgentContactPhoneNumber;
	}

	public String getCommonDestination() {
		return commonDestination;
	}

	public void setCommonDestination(String commonDestination) {
		this.commonDestination = commonDestination;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public boolean isManualPosition() {
		return isManualPosition;
	}

	public void setIsManualPosition(boolean isManualPosition) {
		this.isManualPosition = isManualPosition;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Built fresh from the stored pair on each call; both coordinates are 0.0 until one of the
	 * setters runs.
	 */
	public LatLng getLl() {
		return new LatLng(lat, lng);
	}

	/**
	 * Only the two coordinates are kept, not the LatLng object itself.
	 */
	public void setLl(LatLng ll) {
		this.lat = ll.latitude;
		this.lng = ll.longitude;
	}
}
