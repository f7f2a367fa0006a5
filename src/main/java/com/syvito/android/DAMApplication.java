/*
 * Adds nothing to Application; onCreate only calls the superclass.
 */
package com.syvito.android;

import android.app.Application;

public class DAMApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
