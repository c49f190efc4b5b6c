// Stands in for Baidu's location client: start() reports Android's newest last known fix, with the address of the nearest place in stubs/places.csv, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The options are ignored here; Baidu's client applies the mode, the coordinate type and
	 * whether to fetch an address.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					BDLocation location = locate();
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation b = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		if (fix == null) {
			b.locType = BDLocation.TypeNone;
			return b;
		}
		b.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// Android's coordinates are reported unconverted; Baidu's client converts them to the
		// coordinate type chosen with setCoorType.
		b.latitude = fix.getLatitude();
		b.longitude = fix.getLongitude();
		// Baidu's service gives the address with the fix: here, that of the nearest place in the table
		double best = Double.MAX_VALUE;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("stubs/places.csv"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] place = line.split(",");
				double dLat = Double.parseDouble(place[3]) - b.latitude;
				double dLng = (Double.parseDouble(place[4]) - b.longitude) * Math.cos(Math.toRadians(b.latitude));
				double d = dLat * dLat + dLng * dLng;
				if (d < best) {
					best = d;
					b.province = place[0];
					b.city = place[1];
					b.district = place[2];
					b.addrStr = (place[0].equals(place[1]) ? "" : place[0]) + place[1] + place[2];
				}
			}
		} catch (IOException e) {
			// no place table: the fix is reported without an address
		}
		return b;
	}
}
