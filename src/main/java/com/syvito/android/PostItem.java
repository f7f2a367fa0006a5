package com.syvito.android;

import java.util.List;

/**
 * What the share screen posts: the comment and the file paths of the attached photos.
 */
public class PostItem {

	public String comment;
	/**
	 * postMultipart accepts a null list and then sends only the fields.
	 */
	public List<String> photoPaths;

	public PostItem(String comment, List<String> photoPaths) {
		this.comment = comment;
		this.photoPaths = photoPaths;
	}
}
