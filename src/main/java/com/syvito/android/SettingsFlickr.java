/*
 * The Flickr session lives in FlickrHelper and the sign-in screen is ActivitySMFlickr; this entry
 * only reports the session state and opens that screen. Each share queues one FlickrPoster, which
 * signs the token and comment once and then uploads the photos one request at a time, each request
 * with the same signed fields.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.helper.FlickrHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flickr: configured once signed in on ActivitySMFlickr; a share uploads each photo, with the
 * comment as its description.
 */
public class SettingsFlickr extends SettingsSM {

	public static final String UPLOAD_URL = "https://up.flickr.com/services/upload/";

	public SettingsFlickr() {
		super("Flickr");
	}

	@Override
	public boolean isConfigured() {
		return new FlickrHelper().isSessionValid();
	}

	@Override
	public void configure(Activity activity) {
		Intent next = new Intent();
		next.setClass(activity, ActivitySMFlickr.class);
		next.putExtra(AbstractTab.IKEY_TITLE, "Flickr");
		activity.startActivity(next);
	}

	@Override
	public void addPosters(List<PostWork> posters) {
		posters.add(new FlickrPoster());
	}

	public static class FlickrPoster extends PostWork {

		public FlickrPoster() {
			super(Translations.translate("Uploading to Flickr", "lSMUploadingToFlickr"));
		}

		@Override
		public void post(PostItem item) {
			String token = new FlickrHelper().getToken();
			String description = StringHelper.unnulled(item.comment);
			// signed with the secret and the parameters in key order; the photo is not signed
			String signature = StringHelper.MD5(FlickrHelper.APP_SECRET + "api_key" + FlickrHelper.APP_KEY
					+ "auth_token" + token + "description" + description);
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("api_key", FlickrHelper.APP_KEY);
			fields.put("auth_token", token);
			fields.put("description", description);
			fields.put("api_sig", signature);
			// one photo per upload
			for (String path : item.photoPaths) {
				List<String> photo = new ArrayList<String>();
				photo.add(path);
				String response = postMultipart(UPLOAD_URL, fields, "photo", photo);
				LogHelper.debug(true, this, "post", "path=", path, "response=", response);
			}
		}
	}
}
