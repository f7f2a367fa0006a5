package com.syvito.android;

import java.util.List;

/**
 * Settings of a social media service that the share screen posts to.
 */
public abstract class SettingsSM extends Settings {

	public SettingsSM(String title) {
		super(title);
	}

	@Override
	public boolean isSM() {
		// Marks every subclass as a sharing service; Settings returns false.
		return true;
	}

	/** adds the jobs that post a share to this service */
	public abstract void addPosters(List<PostWork> posters);
}
