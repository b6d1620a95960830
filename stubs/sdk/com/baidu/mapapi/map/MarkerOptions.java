package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in (Baidu map SDK): how a marker looks and where it stands.
 */
public class MarkerOptions extends OverlayOptions {

	private LatLng position;

	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	Marker build() {
		return new Marker(position, draggable);
	}
}
