package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map (a renderer, not rebuilt): keeps the markers and the listeners,
 * draws nothing. clickMarker and dragMarker do what a user's tap
 * and drag would.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();

	private OnMarkerClickListener clickListener;

	private OnMarkerDragListener dragListener;

	public void clear() {
		markers.clear();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Marker marker = ((MarkerOptions) options).build();
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	public boolean clickMarker(Marker marker) {
		return clickListener != null && clickListener.onMarkerClick(marker);
	}

	/** Drags a draggable marker to a point. */
	public void dragMarker(Marker marker, LatLng to) {
		if (!marker.isDraggable()) return;
		if (dragListener != null) dragListener.onMarkerDragStart(marker);
		marker.setPosition(to);
		if (dragListener != null) {
			dragListener.onMarkerDrag(marker);
			dragListener.onMarkerDragEnd(marker);
		}
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}
}
