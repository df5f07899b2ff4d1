// Stand-in for the location SDK's LocationClientOption: only the address switch has an effect here.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Stored only; this stub's client reads just the address switch, unlike the real one.
	 */
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
