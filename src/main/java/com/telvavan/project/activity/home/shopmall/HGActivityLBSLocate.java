/*
 * Shows one shop's position on an AMap map, using the name, address and coordinates passed in the
 * launching intent's extras. The name and address go into two text views, and a single marker is
 * placed at the coordinates. Each lifecycle callback (create, resume, pause, save state, destroy)
 * is forwarded to the MapView, which the AMap SDK requires. initMap gets the map and creates the
 * marker once through setUpMap, then setMap moves the marker and camera, so setUpMap must run
 * before setMap.
 */
package com.telvavan.project.activity.home.shopmall;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.ui.TFTextView;

import java.util.ArrayList;

public class HGActivityLBSLocate extends TFActivityBase {

	private String shopName;
	private String shopAddress;
	private double lat;
	private double lng;

	private TFTextView mTextshopAddress;
	private TFTextView mTextshopLocate;

	private MapView mMapView;
	private AMap mAMap;

	private Marker mMarker;
	
	@Override
	protected void onReloadContent() {
		super.onReloadContent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shopName = (String) bundle.get("store_name");
			shopAddress = (String) bundle.get("store_address");
			// HGActivityShopDetail puts these as double extras; they come back boxed as Double and
			// are unboxed into the primitive fields here.
			lat = (Double) bundle.get("lat");
			lng = (Double) bundle.get("lng");
			
		}

		showLeftBtn(getResources().getDrawable(R.drawable.img_back));
		mTextshopAddress = (TFTextView) findViewById(R.id.text_shop_address);
		mTextshopLocate = (TFTextView) findViewById(R.id.text_shop_locate);

		mTextshopAddress.setText(shopName);
		mTextshopLocate.setText(shopAddress);
		
		mMapView = (MapView) findViewById(R.id.mapview);
		// The MapView must get onCreate with the saved state before initMap calls getMap on it.
		mMapView.onCreate(savedInstanceState);
		initMap();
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	private void initMap() {
		// The guard keeps the map and marker from being set up twice, while the camera is
		// re-centered on every call.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setMyLocationEnabled(true);
			setUpMap();
		}
		
		setMap(new LatLng(lat, lng));
	}

	private void setUpMap() {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_mine_locate));
		MarkerOptions markerOption = new MarkerOptions();
		// Anchor 0.5, 0.5 centers the icon on the coordinate; period sets how fast the icon list
		// cycles, and with one icon the marker looks static.
		markerOption.anchor(0.5f, 0.5f).period(50);
		markerOption.icons(giflist);
		mMarker = mAMap.addMarker(markerOption);
	}

	private void setMap(LatLng latLng) {
		mMarker.setPosition(latLng);
		// CameraPosition(target, zoom 18, tilt 30, bearing 0) gives a close view tilted 30 degrees
		// with north up; the null callback means no completion notice.
		mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)), null);
	}
}
