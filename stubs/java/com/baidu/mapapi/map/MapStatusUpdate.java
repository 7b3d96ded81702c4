// Plain stand-in of the Baidu map SDK: a change of the map status (new centre, or a whole new status).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng mTarget;
	private final MapStatus mStatus;

	MapStatusUpdate(LatLng target, MapStatus status) {
		mTarget = target;
		mStatus = status;
	}

	/** 把这次改变用到当前状态上 */
	MapStatus applyTo(MapStatus current) {
		if (mStatus != null) {
			return mStatus;
		}
		return new MapStatus(mTarget, current.zoom);
	}
}
