package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in (Baidu map SDK): a pin on the map.
 */
public class Marker extends Overlay {

	private LatLng position;

	private final boolean draggable;

	Marker(LatLng position, boolean draggable) {
		this.position = position;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Package-private here, unlike the SDK's public setPosition.
	 */
	void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
