package com.syvito.provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Owns a set of providers and enables or disables them together with the host activity's
 * lifecycle.
 */
public class ProviderHelper
{
	public static boolean IS_DEBUG = false;
	
	public interface Listener
	{
		public void onProviderUpdated(Provider _provider);
	}
	
	public interface Provider
	{
		public void enable();
		public void disable();
		public void notifyListeners();
	}

	/**
	 * Bit flags for the int constructor. They can be combined, for example ORIENTATION | LL =
	 * 0x03.
	 */
	public static final int ORIENTATION = 0x01;
	public static final int LL          = 0x02;
	public static final int SPACIAL     = 0x04;
	
	private ArrayList<Provider> providers = new ArrayList();
	
	public ProviderHelper()
	{
		// By default only the location provider is enabled.
		providers.add(new LLProvider());
	}
	public ProviderHelper(int _flags)
	{
		// Providers are added in flag order: orientation, then LL, then spacial. Flags of 0 give a
		// helper with no providers.
		if((_flags & ORIENTATION) != 0)
			 providers.add(new OrientationProvider());
		if((_flags & LL) != 0)
			providers.add(new LLProvider());
		if((_flags & SPACIAL) != 0)
			providers.add(new SpacialProvider());
	}
    	
	/**
	 * Creation and resume both enable, so providers are enabled again after every pause.
	 */
	public void onCreate()
    {
        enable();
    }
	public void onResume()
    {
        enable();
    }
	public void onPause()
    {
        disable();
    }
	private void enable()
    {
		for(Provider p:providers)
			p.enable();
    }
	private void disable()
    {
		for(Provider p:providers)
			p.disable();
    }
	
	protected static void notifyListeners(Provider _provider, HashSet<WeakReference<ProviderHelper.Listener>> _listeners)
	{
		// Removal is deferred because removing from the HashSet inside the for-each would throw
		// ConcurrentModificationException.
		ArrayList<WeakReference<ProviderHelper.Listener>> toremoves = new ArrayList<WeakReference<ProviderHelper.Listener>>();
		
		// Iterate through the listeners.  If the referenced listener has been 
		// garbage collected, then we keep track of it and remove it after we 
		// finish iterating...
		for(WeakReference<ProviderHelper.Listener> wl : _listeners)
		{
			try
			{
				// Notify a live listener; a listener that throws is dropped as well.
				Listener l = wl.get();
				if(l != null)
					l.onProviderUpdated(_provider);
				else
				    toremoves.add(wl);
			}
			catch(Exception e)
			{
				toremoves.add(wl);
			}
		}
		
		// Remove the collected or failing listeners from our list of listeners...
		for(WeakReference<ProviderHelper.Listener> wl : toremoves)
		{
			_listeners.remove(wl);
		}
	}
}
