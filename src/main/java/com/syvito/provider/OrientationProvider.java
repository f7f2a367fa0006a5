package com.syvito.provider;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.syvito.android.DAB;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Tells which way the screen is turned, and notifies the listeners when that changes while its
 * activity runs.
 */
public class OrientationProvider implements ProviderHelper.Provider
{
	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();

	private OrientationEventListener orientationListener;
	/**
	 * -1 matches no Surface rotation, so the first event after creation always notifies.
	 */
	private int rotation = -1;

	/**
	 * @return the rotation of the default display: Surface.ROTATION_0, _90, _180 or _270
	 */
	public static int getRotation()
	{
		WindowManager wm = (WindowManager)DAB.context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}

	public void enable()
	{
		// Created once and reused across disable() and enable().
		if (orientationListener == null)
		{
			orientationListener = new OrientationEventListener(DAB.context)
			{
				@Override
				public void onOrientationChanged(int _degrees)
				{
					// The degrees are ignored. Only a change of display rotation notifies, so
					// tilting within one rotation stays silent.
					int r = getRotation();
					if (r != rotation)
					{
						rotation = r;
						notifyListeners();
					}
				}
			};
		}
		orientationListener.enable();
	}

	public void disable()
	{
		if (orientationListener != null)
			orientationListener.disable();
	}

	public void notifyListeners()
	{
		ProviderHelper.notifyListeners(this, listeners);
	}
}
