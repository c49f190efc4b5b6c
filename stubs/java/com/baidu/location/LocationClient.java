// Stands in for Baidu's location client: start() reports Android's newest last known fix, with the Geocoder's address, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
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
		b.latitude = fix.getLatitude();
		b.longitude = fix.getLongitude();
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(b.latitude, b.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				b.province = a.getAdminArea();
				b.city = a.getLocality();
				b.district = a.getSubLocality();
				b.street = a.getThoroughfare();
				b.streetNumber = a.getSubThoroughfare();
				b.addrStr = a.getAddressLine(0);
			}
		} catch (IOException e) {
			// no address: the fix is reported without one
		}
		return b;
	}
}
