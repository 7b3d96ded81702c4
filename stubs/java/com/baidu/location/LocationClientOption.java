// Plain stand-in of the Baidu location SDK: the settings of a LocationClient. Only the scan span
// changes what the stand-in does (>= 1000 ms: a fix every span; less: one fix).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean mOpenGps;
	private String mCoorType;
	private int mScanSpan;
	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	int getScanSpan() {
		return mScanSpan;
	}
}
