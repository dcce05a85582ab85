/*
 * Stand-in for the Google Maps Android API, which draws nothing without the Google Play services
 * app on the device. Only the members this app calls. The map is a plain view that shows the
 * whole world: x runs from longitude -180 to 180 and y from latitude 90 to -90. Each map type is
 * a solid colour and markers are dots.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	final View view;
	private int mapType;
	private OnMapClickListener clickListener;
	private final List<LatLng> markers = new ArrayList<LatLng>();

	GoogleMap(Context context, int mapType) {
		this.mapType = mapType;
		view = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(colour());
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				for (LatLng marker : markers) {
					float x = (float) ((marker.longitude + 180) / 360 * getWidth());
					float y = (float) ((90 - marker.latitude) / 180 * getHeight());
					canvas.drawCircle(x, y, 12, paint);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
					double longitude = event.getX() / getWidth() * 360 - 180;
					double latitude = 90 - event.getY() / getHeight() * 180;
					clickListener.onMapClick(new LatLng(latitude, longitude));
				}
				return true;
			}
		};
	}

	private int colour() {
		switch (mapType) {
		case MAP_TYPE_SATELLITE:
			return Color.rgb(40, 60, 40);
		case MAP_TYPE_TERRAIN:
			return Color.rgb(215, 195, 150);
		case MAP_TYPE_HYBRID:
			return Color.rgb(90, 110, 80);
		default:
			return Color.rgb(200, 225, 245);
		}
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		view.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options.getPosition());
		view.invalidate();
	}

	/** Hands over a picture of the map view at its own size. */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}
}
