/*
 * Always counts as configured, so choosing it only shows a toast, and each share queues one
 * CommentPoster. That poster sends the comment as a form field, and every photo path under the
 * field name photo, to a comment URL built from the current destination ID.
 */
package com.syvito.android;

import android.app.Activity;

import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The destination's own comment service: it needs no sign-in, and a share sends the comment and
 * the photos to the destination's server.
 */
public class SettingsComment extends SettingsSM {

	public SettingsComment() {
		super(Translations.translate("Comment", "lSMComment"));
	}

	@Override
	public boolean isConfigured() {
		return true;
	}

	@Override
	public void configure(Activity activity) {
		UIHelper.showMessageToast(activity, Translations.translate("Nothing to configure", "lSMNothingToConfigure"));
	}

	@Override
	public void addPosters(List<PostWork> posters) {
		posters.add(new CommentPoster());
	}

	public static class CommentPoster extends PostWork {

		public CommentPoster() {
			super(Translations.translate("Sending comment", "lSMSendingComment"));
		}

		@Override
		public void post(PostItem item) {
			// The destination ID becomes the host's first label and is read each time post runs,
			// so it follows whichever destination is current then.
			String url = "http://" + App.instance.getDestinationID() + ".guide-service.example/comment/";
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("comment", item.comment);
			String response = postMultipart(url, fields, "photo", item.photoPaths);
			LogHelper.debug(true, this, "post", "response=", response);
		}
	}
}
