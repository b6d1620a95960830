package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in (Baidu map SDK): a pin on the map.
 */
public class Marker extends Overlay {

	private LatLng position;

	private final boolean draggable;

	private final String title;

	Marker(LatLng position, boolean draggable, String title) {
		this.position = position;
		this.draggable = draggable;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
