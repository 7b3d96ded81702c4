// Plain stand-in of the Baidu map SDK: a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng mPosition;
	final int mZIndex;

	Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mZIndex = options.mZIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
