package com.syvito.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.syvito.android.DAB;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Reads the orientation sensor for the augmented-reality view while its activity runs and
 * notifies the listeners on each reading.
 */
public class SpacialProvider implements ProviderHelper.Provider, SensorEventListener
{
	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();

	private SensorManager sensorManager;

	/**
	 * The last reading: azimuth, pitch and roll in degrees.
	 */
	public float[] values = new float[3];

	public void enable()
	{
		sensorManager = (SensorManager)DAB.context.getSystemService(Context.SENSOR_SERVICE);
		// Without such a sensor, nothing is registered and values stays at zeros.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void disable()
	{
		// Removes this listener from every sensor it was registered for.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	public void notifyListeners()
	{
		ProviderHelper.notifyListeners(this, listeners);
	}

	@Override
	public void onSensorChanged(SensorEvent _event)
	{
		// Copies in place into the same array. Only the first three values are taken, even if the
		// event carries more.
		System.arraycopy(_event.values, 0, values, 0, values.length);
		notifyListeners();
	}

	@Override
	public void onAccuracyChanged(Sensor _sensor, int _accuracy)
	{
	}
}
