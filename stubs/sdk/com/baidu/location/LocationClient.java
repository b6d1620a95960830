package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client (the device, not rebuilt): it reports the fixes of
 * Android's LocationManager, the network provider always and GPS when the option opens it.
 */
public class LocationClient implements LocationListener {

	private final LocationManager manager;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		for (String provider : option.openGps ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER} : new String[]{LocationManager.NETWORK_PROVIDER}) {
			try {
				if (!manager.isProviderEnabled(provider)) continue;
				manager.requestLocationUpdates(provider, option.scanSpan, 0, this);
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) onLocationChanged(last);
			} catch (SecurityException e) {
				// no location permission: no fixes
			}
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		for (BDLocationListener l : listeners) l.onReceiveLocation(new BDLocation(location));
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
