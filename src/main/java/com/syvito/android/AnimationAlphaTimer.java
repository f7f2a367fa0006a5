/*
 * Runs an endless crossfade slideshow on ActivityTopList's slide_0 and slide_1 views, with an
 * optional overlay image. loadImages reads the slide list from slides.json in the "top" folder and
 * sets the first two images. launch then starts the cycle, but only when at least two images
 * loaded. Each finished fade swaps the next image into the view that is out of sight and starts
 * the next fade through doit, so count is the shared step counter.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

class AnimationAlphaTimer
implements Animation.AnimationListener 
{
	/**
	 * Step counter; its parity picks whether slide_1 fades out (even) or in (odd).
	 */
	int	count = 0;
	boolean 			isLoaded 	= false;
	ActivityTopList 	topList;
	/**
	 * Names of slides whose bitmaps loaded; getImageAtCount cycles through them.
	 */
	ArrayList<String>	imageFiles;

	public AnimationAlphaTimer(ActivityTopList _topList) 
	{
		this.topList = _topList;
		this.imageFiles = new ArrayList<String>();
	}

	public void loadImages()
	{
		// Both slides start blank so a failed load still shows something.
		try {
			this.topList.slide_0.setImageDrawable(getBlankImage());
			this.topList.slide_1.setImageDrawable(getBlankImage());
		} catch (Exception x) {
			LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation", "x=", x);
		}

		try {
			this.isLoaded = false;
			this.imageFiles = new ArrayList<String>();
			JSONObject d = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("top", "slides.json"));
			if (d != null) {
				JSONArray ss = ItemJSON.getJSONArray(d, "slides");
				if (ss != null) {
					for (int si = 0; si < ss.length(); si++) {
						JSONObject imaged = ItemJSON.getJSONObject(ss, si, null);
						if (imaged != null) {
							String image_file = ItemJSON.getString(imaged, "image", null);
							if (image_file != null) {
								Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", image_file);
								LogHelper.debug(true, this, "si=", si, "image_file=", image_file, "bitmap=", bitmap);
								if (bitmap != null) {
									// Only files whose bitmap actually loads are kept, and
									// isLoaded is set by the first success.
									this.imageFiles.add(image_file);
									this.isLoaded = true;
								}
							}
						}
					}
				}
				String overlay_file = ItemJSON.getString(d, "overlay", null);
				if (StringHelper.isNotEmpty(overlay_file)) {		
					Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", overlay_file);
					if (bitmap != null) {
						Drawable drawable = new BitmapDrawable(DAB.context.getResources(), bitmap);
						this.topList.slide_overlay.setImageDrawable(drawable);
					}
				} else {
					// The overlay view is hidden only when the JSON loaded and names no overlay.
					this.topList.slide_overlay.setVisibility(View.GONE);
				}
			}
			if (this.imageFiles.size() > 0) {
				this.topList.slide_0.setImageDrawable(getImageAtCount(0));
				this.topList.slide_1.setImageDrawable(getImageAtCount(0));
				// Example with three images: slide_0 shows image 0 and slide_1 shows image 1.
				if (this.imageFiles.size() > 1) {
					this.topList.slide_1.setImageDrawable(getImageAtCount(1));
				}
			}
			LogHelper.debug(true, this, "AnimationAlphaTimer.loadImages", "#images=", this.imageFiles.size());
			// Starting at 1 (odd) makes the first fade bring slide_1 in.
			this.count = 1;
		} catch (Exception x) {
			LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation", "x=", x);
		}
	}
	
	public boolean isLoaded() { return this.isLoaded; }

	public void launch()
	{
		try {
			if (this.imageFiles.size() >= 2) {
				doit();
			}
		} catch (Exception x) {
			LogHelper.error(true, this, "AnimationAlphaTimer.launch: unexpected exception -- ignoring", "x=", x);
		}
	}
	
	private void doit()
	{
		try {
			if (!ActivityTopList.isScreenOn()) {
				// retry later while the screen is off
				Handler h = new Handler() {
					public void handleMessage(Message msg) {
						doit();
					}
				};
				h.sendEmptyMessageDelayed(0, 6000L);
				return;
			}
		} catch (Exception x) {
			LogHelper.error(true, this, "AnimationAlphaTimer.doit: unexpected exception -- ignoring", "x=", x);
		}
		
		try {
			if((count % 2) == 0) {
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				// Each step holds for 3 s, then fades for 3 s; fillAfter keeps the final alpha so
				// slide_1 stays hidden or shown between steps.
				animation.setStartOffset(3000);
				animation.setDuration(3000);
				animation.setFillAfter(true);
				animation.setAnimationListener(this);
				topList.slide_1.startAnimation(animation);
			} else {
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setStartOffset(3000);
				animation.setDuration(3000);
				animation.setFillAfter(true);
				animation.setAnimationListener(this);
				topList.slide_1.startAnimation(animation);
			}
		} catch (Exception x) {
			LogHelper.error(true, this, "AnimationAlphaTimer.doit: unexpected exception -- ignoring", "x=", x);
		}
	}

	private BitmapDrawable getBlankImage()
	{
		InputStream is = DAB.context.getResources().openRawResource(R.raw.slide_blank);
		BitmapDrawable drawable = new BitmapDrawable(DAB.context.getResources(), is);
		try {
			is.close();
		} catch (IOException x) {
		}
		return drawable;
	}
	
	/**
	 * Tries up to 10 consecutive indexes, wrapping around the list. With three files and _count 4
	 * it tries index 1, then 2, then 0, and so on, and falls back to the blank image if none
	 * loads.
	 */
	private BitmapDrawable getImageAtCount(int _count)
	{
		Bitmap bitmap;
		BitmapDrawable drawable;
		for (int x = 0; x < 10; x++) {
			String imageFile = this.imageFiles.get((_count + x) % this.imageFiles.size());
			bitmap = (Bitmap)DAB.instance.loadImage("top", imageFile);
			if (bitmap != null) {
				drawable = new BitmapDrawable(DAB.context.getResources(), bitmap);
				return drawable;
			}
		}
		drawable = getBlankImage();
		return drawable;
	}

	@Override
	public void onAnimationEnd(Animation a) 
	{
		try {
			// After a fade-out (even count), slide_1 is refilled while invisible; after a fade-in,
			// slide_0 is refilled. With count 1 that loads image 2 into slide_0, then count
			// becomes 2 and slide_1 fades out.
			if((this.count % 2) == 0) {
				this.topList.slide_1.setImageDrawable(getImageAtCount(this.count + 1));
			} else {
				this.topList.slide_0.setImageDrawable(getImageAtCount(this.count + 1));
			}
			this.count++;
			doit();
		} catch (Exception x) {
			LogHelper.error(true, this, "AnimationAlphaTimer.onAnimationEnd: unexpected exception -- ignoring", "x=", x);
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) {}

	@Override
	public void onAnimationStart(Animation a) {}
}
