package com.baidu.location;

/**
 * Stand-in (Baidu location SDK): hears fixes.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
