package com.syvito.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Follows the user's position while its activity runs: each fix from the Android LocationManager
 * goes to DABLL, which keeps it as the LL user location and posts "LocationUpdated".
 */
public class LLProvider implements ProviderHelper.Provider, LocationListener
{
	private static final long  MIN_TIME     = 30000;	// ms between updates
	private static final float MIN_DISTANCE = 10;		// metres between updates

	/**
	 * Static, so all instances share one listener set. The weak references keep no listener alive.
	 */
	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();

	private LocationManager locationManager;

	/**
	 * Asking again with the same listener replaces the earlier request, so enabling twice is
	 * harmless.
	 */
	public void enable()
	{
		try
		{
			// Kept so that disable() can remove the updates.
			locationManager = (LocationManager)DAB.context.getSystemService(Context.LOCATION_SERVICE);
			// Only providers enabled at this moment are asked. One enabled later gets no request
			// until the next enable().
			for (String provider : locationManager.getProviders(true))
			{
				// The passive provider is skipped.
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			}
		}
		catch (Exception x)
		{
			// Any failure leaves the provider without updates until the next enable().
			LogHelper.error(true, this, "enable", "could not request location updates", "x=", x);
		}
	}

	public void disable()
	{
		// disable() before any enable() does nothing.
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	public void notifyListeners()
	{
		ProviderHelper.notifyListeners(this, listeners);
	}

	@Override
	public void onLocationChanged(Location _location)
	{
		// Without a DABLL the fix is dropped, but listeners are still notified.
		if (DABLL.instance != null)
			DABLL.instance.setUserLocation(_location);
		notifyListeners();
	}

	@Override
	public void onStatusChanged(String _provider, int _status, Bundle _extras)
	{
	}

	@Override
	public void onProviderEnabled(String _provider)
	{
	}

	@Override
	public void onProviderDisabled(String _provider)
	{
	}
}
