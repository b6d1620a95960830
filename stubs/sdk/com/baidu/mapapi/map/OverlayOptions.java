package com.baidu.mapapi.map;

/**
 * Stand-in (Baidu map SDK): what an overlay is built from.
 */
public abstract class OverlayOptions {
}
