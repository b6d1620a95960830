package com.baidu.mapapi.map;

/**
 * Stand-in (Baidu map SDK): something drawn on the map.
 */
public abstract class Overlay {
}
