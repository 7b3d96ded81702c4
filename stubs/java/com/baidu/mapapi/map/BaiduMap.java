// Plain stand-in of the Baidu map SDK: the map model behind a MapView. It keeps the markers, the
// user's location dot and the map status (centre, zoom); the MapView draws them plainly.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	static final float DEFAULT_ZOOM = 12.0f;

	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private MapStatus mStatus = new MapStatus(null, DEFAULT_ZOOM);
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;

	BaiduMap(MapView view) {
		mView = view;
	}

	/** 添加标注 */
	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	/** 地图上的全部标注（添加顺序） */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		mView.invalidate();
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.applyTo(mStatus);
		mView.invalidate();
	}

	/** 没有动画，直接改变 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	/** 销毁时清掉所有内容 */
	void clear() {
		mMarkers.clear();
		mLocationData = null;
		mMyLocationEnabled = false;
	}
}
