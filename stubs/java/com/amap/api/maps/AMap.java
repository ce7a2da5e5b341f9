/*
 * Stand-in for the AMap SDK's AMap, the controller of a MapView: the calls the app makes
 * (setMyLocationEnabled, addMarker, animateCamera, getMapScreenShot) and the listener/callback
 * types they take. Nothing is rendered; the markers added and the camera position set are kept so
 * they can be read back (getMapScreenMarkers, getCameraPosition).
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	/** Receives a picture of the map asked for with getMapScreenShot. */
	public interface OnMapScreenShotListener {
		public void onMapScreenShot(Bitmap bitmap);
	}

	/** Told when a camera animation ends; the app passes none. */
	public interface CancelableCallback {
	}

	private final MapView mMapView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition;

	AMap(MapView mapView) {
		mMapView = mapView;
	}

	/** The plain map draws no own position, so this changes nothing. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers added so far, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		// Every marker ever added is returned, whatever the camera shows. AMap gives only the
		// markers in the visible map area.
		return new ArrayList<Marker>(mMarkers);
	}

	/** Moves the camera. With nothing drawn there is nothing to animate, so the move is done at once. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		mCameraPosition = update.getCameraPosition();
	}

	/** The last camera position set, or null before the camera was moved. */
	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** Draws the map view into a bitmap and hands it to the listener. */
	public void getMapScreenShot(OnMapScreenShotListener listener) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mMapView.getWidth()), Math.max(1, mMapView.getHeight()),
				Bitmap.Config.ARGB_8888);
		mMapView.draw(new Canvas(bitmap));
		listener.onMapScreenShot(bitmap);
	}
}
