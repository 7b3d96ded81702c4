/*
 * Shows a shop's position on a map and the device's own position on the location layer. onCreate
 * reads the "Lat" and "Lng" string extras into mLat/mLng, places a marker there, and starts a
 * location client that reports every 10 seconds to MyLocationListenner. The first report only
 * centres and zooms the map on the shop, not on the device. onDestroy stops the client and nulls
 * mMapView, which makes any later report return early.
 */
package com.cn.pelleria.activity.shop;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;

public class LocationMapActivity extends BaseActivity{

	/**
	 * Set to null in onDestroy; the listener checks this to stop handling reports after teardown.
	 */
	private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    
    /**
     * Shop coordinates parsed from the intent, used for the marker and for the first camera move.
     */
    double mLat;
    double mLng;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_location);
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ShopName")+"");
		// 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // A missing or non-numeric extra makes Double.valueOf throw, so both extras must be
        // numeric strings.
        mLat = Double.valueOf(getIntent().getStringExtra("Lat"));
		mLng = Double.valueOf(getIntent().getStringExtra("Lng"));
        initOverlay(mLat,mLng);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Scan span is in milliseconds, so a new location arrives about every 10 seconds.
        option.setScanSpan(10000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        mLocClient.start();
        setTitle("商家位置");
	}
	
	/**
	 * Built once per activity and reused by initOverlay for the marker icon.
	 */
	private BitmapDescriptor bdB = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markb);
	Marker mMarkerB;
	/**
	 * Adds one marker at the given coordinates with z-index 5; calling it again adds another
	 * marker rather than moving the first.
	 */
	public void initOverlay(double lat,double lng) {
		
		// add marker overlay
		LatLng llB = new LatLng(lat, lng);

		MarkerOptions ooB = new MarkerOptions().position(llB).icon(bdB)
				.zIndex(5);
		mBaiduMap.addOverlay(ooB);

	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
		super.onDestroy();
	}

    /**
     * Cleared by the first location report so the map is recentred on the shop only once.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Fixed direction of 100, accuracy circle from the fix radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向固定为100
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Later reports only update the blue dot and leave the camera where the user put it.
            if (isFirstLoc) {
                isFirstLoc = false;
                // 首次定位时将地图移到商家位置
                LatLng ll = new LatLng(mLat,mLng);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                // Jumps straight to the shop at zoom 20, then animates to the same target, keeping
                // zoom 20.
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(20.0f).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
