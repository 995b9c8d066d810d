package com.baidu.location;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Stand-in for the Baidu location SDK's LocationClient. It hands the work on to Android's own
 * LocationManager (network or GPS provider, as the option's priority says) and Geocoder (address
 * and city), and calls the registered listeners on a thread of its own.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";
	/** Loc type of a GPS fix. */
	private static final int TYPE_GPS = 61;
	/** Loc type when no provider can be used (all off, or no location permission). */
	private static final int TYPE_CRITERIA_EXCEPTION = 62;
	/** Scan spans below this mean a single fix. */
	private static final int MIN_SCAN_SPAN = 1000;

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private HandlerThread mThread;
	private Handler mHandler;
	/** Set and cleared on mThread only. */
	private LocationListener mUpdates;
	private volatile boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	/** Options are read when start is called. */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * Starts locating: the last known fix of the chosen provider is given at once if there is one,
	 * then new fixes, once or every scan span.
	 */
	public synchronized void start() {
		if (mStarted) return;
		mStarted = true;
		mThread = new HandlerThread(TAG);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		mHandler.post(new Runnable() {
			public void run() {
				requestFix();
			}
		});
	}

	/** Stops locating; no listener is called afterwards. */
	public synchronized void stop() {
		if (!mStarted) return;
		mStarted = false;
		mHandler.post(new Runnable() {
			public void run() {
				removeUpdates();
			}
		});
		mThread.quitSafely();
	}

	private LocationManager manager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	private void requestFix() {
		if (!mStarted) return;
		LocationManager lm = manager();
		String provider = pickProvider(lm);
		if (provider == null) {
			deliver(new BDLocation(TYPE_CRITERIA_EXCEPTION));
			return;
		}
		final boolean once = mOption.scanSpan < MIN_SCAN_SPAN;
		try {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				deliver(toBDLocation(last));
				if (once) return;
			}
			mUpdates = new LocationListener() {
				public void onLocationChanged(Location location) {
					if (once) removeUpdates();
					deliver(toBDLocation(location));
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			lm.requestLocationUpdates(provider, once ? 0 : mOption.scanSpan, 0, mUpdates,
					mThread.getLooper());
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
			mUpdates = null;
			deliver(new BDLocation(TYPE_CRITERIA_EXCEPTION));
		}
	}

	private void removeUpdates() {
		if (mUpdates != null) {
			manager().removeUpdates(mUpdates);
			mUpdates = null;
		}
	}

	/** The first enabled provider in the order the priority asks for, or null. */
	private String pickProvider(LocationManager lm) {
		if (lm == null) return null;
		String[] order = mOption.priority == LocationClientOption.NETWORK_FIRST
				? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String p : order) {
			try {
				if (lm.isProviderEnabled(p)) return p;
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
		return null;
	}

	private BDLocation toBDLocation(Location location) {
		BDLocation result = new BDLocation(LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? TYPE_GPS : BDLocation.TypeNetWorkLocation);
		result.setLatitude(location.getLatitude());
		result.setLongitude(location.getLongitude());
		if ("all".equals(mOption.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					StringBuilder addr = new StringBuilder();
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
						if (a.getAddressLine(i) != null) addr.append(a.getAddressLine(i));
					}
					result.setAddrStr(addr.toString());
					String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
					if (city != null) result.setCity(city);
				}
			} catch (IOException e) {
				Log.w(TAG, "geocoder failed", e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "geocoder failed", e);
			}
		}
		return result;
	}

	private void deliver(BDLocation location) {
		if (!mStarted) return;
		for (BDLocationListener l : mListeners) {
			l.onReceiveLocation(location);
		}
	}
}
