package com.syvito.ui;

import android.app.Activity;
import android.os.Bundle;

import com.syvito.helper.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Saves and restores an activity's plain state by reflection: the String, int, boolean, long and
 * double fields declared in the activity's own class that are neither static nor final. Each is
 * kept under its field name.
 */
public class UIBundleHelper
{
	public static void saveActivityStateToBundle(Activity _activity, Bundle _bundle)
	{
		if (_bundle == null)
			return;

		// getDeclaredFields covers only the activity's own class; superclass fields are neither
		// saved nor restored.
		for (Field field : _activity.getClass().getDeclaredFields())
		{
			if (!_isStateField(field))
				continue;

			try
			{
				field.setAccessible(true);
				// Only String and the primitives match. Boxed types such as Integer are excluded
				// by _isStateField.
				Class type = field.getType();
				String key = field.getName();

				if (type == String.class)
					_bundle.putString(key, (String)field.get(_activity));
				else if (type == int.class)
					_bundle.putInt(key, field.getInt(_activity));
				else if (type == boolean.class)
					_bundle.putBoolean(key, field.getBoolean(_activity));
				else if (type == long.class)
					_bundle.putLong(key, field.getLong(_activity));
				else if (type == double.class)
					_bundle.putDouble(key, field.getDouble(_activity));
			}
			catch (Exception x)
			{
				// A failing field is logged and the remaining fields are still saved.
				LogHelper.debug(true, _activity, "Can't save field", "name=", field.getName(), x);
			}
		}
	}

	/**
	 * Only fields found in the bundle are set; a null bundle (a fresh start) changes nothing.
	 */
	public static void restoreActivityStateFromBundle(Activity _activity, Bundle _bundle)
	{
		if (_bundle == null)
			return;

		for (Field field : _activity.getClass().getDeclaredFields())
		{
			// Fields absent from the bundle keep the values the new activity gave them.
			if (!_isStateField(field) || !_bundle.containsKey(field.getName()))
				continue;

			try
			{
				field.setAccessible(true);
				Class type = field.getType();
				String key = field.getName();

				if (type == String.class)
					field.set(_activity, _bundle.getString(key));
				else if (type == int.class)
					field.setInt(_activity, _bundle.getInt(key));
				else if (type == boolean.class)
					field.setBoolean(_activity, _bundle.getBoolean(key));
				else if (type == long.class)
					field.setLong(_activity, _bundle.getLong(key));
				else if (type == double.class)
					field.setDouble(_activity, _bundle.getDouble(key));
			}
			catch (Exception x)
			{
				LogHelper.debug(true, _activity, "Can't restore field", "name=", field.getName(), x);
			}
		}
	}

	private static boolean _isStateField(Field _field)
	{
		int modifiers = _field.getModifiers();
		// Final fields are excluded because reflection cannot set them back.
		if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
			return false;

		Class type = _field.getType();
		return type == String.class || type == int.class || type == boolean.class
			|| type == long.class || type == double.class;
	}
}
