package com.elrivo.adwoad;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Watches the device's location while ads are requested; the last fix goes into each request.
 * stop ends the watch, and the next getInstance starts a new one.
 */
final class AdManager implements LocationListener {
	private static AdManager instance;
	private final LocationManager locationManager;
	Location location;

	private AdManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this, Looper.getMainLooper());
		} catch (Exception e) {
			// No permission or no provider: requests go without a location.
			Log.i("Adwo", "No location: " + e);
		}
	}

	static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager(context.getApplicationContext());
		}
		return instance;
	}

	synchronized void stop() {
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (instance == this) {
			instance = null;
		}
	}

	public void onLocationChanged(Location fix) {
		location = fix;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
