// Plain stand-in of the Baidu map SDK: a renderer stand-in. It draws a plain background, each marker
// as a red dot and the user's location as a blue dot, placed around the map status centre by a plain
// degrees-to-pixels scale for the zoom level. No tiles, no network.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mResumed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
		mMarkerPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		mLocationPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		mOutlinePaint.setColor(Color.WHITE);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
		mResumed = true;
		invalidate();
	}

	/** 暂停后只画背景 */
	public void onPause() {
		mResumed = false;
		invalidate();
	}

	public void onDestroy() {
		mResumed = false;
		mMap.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mResumed) {
			return;
		}
		LatLng center = mMap.getMapStatus().target;
		List<Marker> markers = new ArrayList<Marker>(mMap.getMarkers());
		if (center == null && !markers.isEmpty()) {
			center = markers.get(0).getPosition();
		}
		if (center == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// 每度对应的像素：256 像素的世界宽度按缩放级别翻倍
		double scale = 256 * Math.pow(2, mMap.getMapStatus().zoom) / 360.0 * density;

		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.mZIndex - b.mZIndex;
			}
		});
		for (Marker marker : markers) {
			drawDot(canvas, center, scale, marker.getPosition().latitude, marker.getPosition().longitude,
					8 * density, mMarkerPaint);
		}
		MyLocationData location = mMap.getLocationData();
		if (mMap.isMyLocationEnabled() && location != null) {
			drawDot(canvas, center, scale, location.latitude, location.longitude, 6 * density, mLocationPaint);
		}
	}

	private void drawDot(Canvas canvas, LatLng center, double scale, double lat, double lng, float radius, Paint paint) {
		float x = (float) (getWidth() / 2.0 + (lng - center.longitude) * scale);
		// Latitude maps to pixels linearly, like longitude. The Baidu map uses a Mercator
		// projection, which stretches latitude away from the equator, so north-south spacing here
		// comes out smaller than on the real map.
		float y = (float) (getHeight() / 2.0 - (lat - center.latitude) * scale);
		canvas.drawCircle(x, y, radius + radius / 4, mOutlinePaint);
		canvas.drawCircle(x, y, radius, paint);
	}
}
