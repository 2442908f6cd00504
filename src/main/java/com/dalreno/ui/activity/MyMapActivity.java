/*
 * Shows a Baidu map centred on one point at zoom 12, marked with an icon and a text label. The
 * point comes from the "map_lat" and "map_lng" string extras, with "map_address" as the label. If
 * either coordinate extra is null or empty, a fixed point and a fixed label are used instead. The
 * activity's resume, pause and destroy calls are passed on to the MapView, as the map SDK expects.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalreno.R;

public class MyMapActivity extends Activity {
	MapView mMapView = null; // 地图控件
	BaiduMap mBaiduMap;
	String mMapAddress; // 地图地址
	String mMapLat; // 地图维度
	String mMapLng; // 地图经度
	double fLat;
	double fLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.maplayout);

		mMapAddress = this.getIntent().getStringExtra("map_address");
		mMapLat = this.getIntent().getStringExtra("map_lat");
		mMapLng = this.getIntent().getStringExtra("map_lng");

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// Both strings must be non-null and non-empty; a single missing coordinate sends the map
		// to the fixed point.
		if (mMapLat != null && !mMapLat.equals("") && mMapLng != null
				&& !mMapLng.equals("")) {
			// Double.valueOf parses text such as "28.5" to 28.5. Non-numeric text throws
			// NumberFormatException, which nothing here catches.
			fLat = Double.valueOf(mMapLat);
			fLng = Double.valueOf(mMapLng);

			// 定义Maker坐标点
			LatLng point = new LatLng(fLat, fLng);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.mapbiaoji);

			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().icon(bitmap).position(
					point);
			// The colours are ARGB. The 0xAA alpha byte makes the label background partly
			// transparent, while the 0xFF alpha keeps the text opaque.
			OverlayOptions textOption = new TextOptions().bgColor(0xAAFFFF00)
					.fontSize(24).fontColor(0xFFFF00FF).text(mMapAddress)
					.rotate(0).position(point);
			mBaiduMap.addOverlay(textOption);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);

			// 移动地图中心到指定位置
			MapStatus mMapStatus = new MapStatus.Builder().target(point)
					.zoom(12).build();
			// Setting a MapStatus built around the point centres the map there and applies the
			// zoom in a single update.
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

		} else {
			// 定义Maker坐标点
			LatLng point = new LatLng(28.144677, 113.005201);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.mapbiaoji);

			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().icon(bitmap).position(
					point);
			OverlayOptions textOption = new TextOptions().bgColor(0xAAFFFF00)
					.fontSize(24).fontColor(0xFFFF00FF).text("潇湘晨报")
					.rotate(0).position(point);
			mBaiduMap.addOverlay(textOption);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);

			// 移动地图中心到指定位置
			MapStatus mMapStatus = new MapStatus.Builder().target(point)
					.zoom(12).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}

	}

	/**
	 * mMapView is assigned in onCreate, so these forwarding calls rely on onCreate having
	 * completed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
