/*
 * Tracks the device's position in static state. monitor registers one listener with the GPS and
 * network providers, and that listener keeps the newest fix in last; fix() also takes a provider's
 * last known location when it is newer. getLat, getLng and locationView all read through fix(),
 * giving 0 or a notice when there is no fix. Before monitor has run, manager is null and fix()
 * only returns last.
 */
package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * The device's position from Android's LocationManager.
 */
public class AppAssistGPS {

	private static LocationManager manager;

	private static Location last;

	private static final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			last = location;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/** Watches for fixes; tells the user when location is off ("监听GPS开关"). */
	public static void monitor(Activity activity) {
		manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// Any earlier fix is dropped, so each monitor call starts fresh.
		last = null;
		boolean on = false;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			// Disabled providers are skipped, so on stays false when both providers are off.
			if (!manager.isProviderEnabled(provider)) continue;
			on = true;
			try {
				// Asks for updates at most every 1000 ms, with no minimum distance.
				manager.requestLocationUpdates(provider, 1000, 0, listener);
			} catch (SecurityException e) {
				on = false;
			}
		}
		if (!on) AppAssistUI.tips(activity, "定位服务未开启，请打开GPS");
	}

	static Location fix() {
		if (manager == null) return last;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location known = manager.getLastKnownLocation(provider);
				// The fix with the later time wins. For example, a GPS fix at t=100 replaces a
				// stored one at t=90, and a network fix at t=95 then does not replace it.
				if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
			} catch (SecurityException e) {
				// no permission: no fix from this provider
			}
		}
		return last;
	}

	/** Latitude of the last fix, 0 without one. */
	public static double getLat() {
		Location l = fix();
		return l == null ? 0 : l.getLatitude();
	}

	public static double getLng() {
		Location l = fix();
		return l == null ? 0 : l.getLongitude();
	}

	/** Writes the current place into the view: its address, or its coordinates. */
	public static void locationView(Activity activity, TextView view) {
		Location l = fix();
		if (l == null) {
			view.setText("无法获取当前位置");
			return;
		}
		// The fallback text is the coordinates to four decimals, such as "31.2304, 121.4737".
		// Locale.US keeps the decimal separator a dot.
		String place = String.format(Locale.US, "%.4f, %.4f", l.getLatitude(), l.getLongitude());
		try {
			// Reverse geocoding runs synchronously on the calling thread and asks for a single
			// address in the Chinese locale.
			List<Address> found = new Geocoder(activity, Locale.CHINA).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				place = found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no geocoder here: keep the coordinates
		}
		view.setText("当前位置：" + place);
	}
}
