/*
 * Lets the user compose a post of up to 140 counted characters plus at most five photos from the
 * gallery, a document provider or the camera, then sends it through every configured social-media
 * setting. Each attached photo lives twice: as a Photo record in photos (button, file path, source
 * URI) and as its thumbnail button in the grid's adapter, and every add or remove updates both.
 * Posting gathers PostWork workers and hands them with a PostItem to an AsyncTask, while a static
 * progress dialog reports which worker is running.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.common.AbstractApp;
import com.syvito.common.DABIO;
import com.syvito.common.ImageManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends AbstractProviderActivity {

	// hard coded values
	public static final int CHARACTER_COUNT_MAX = 140;
	/**
	 * Enforced in addPhoto, which refuses a sixth photo with an alert instead of adding it.
	 */
	public static final int MAX_PHOTOS = 5;
	
	// activity results
	private static final int SELECT_PICTURE = 1;
	private static final int CAMERA_RESULT = 2;
	
	// ui handles
	private EditText commentEditText;
	private TextView charCountTextView;
	private Button postButton;
	private Button clearButton;
	private ImageButton cameraButton;
	private GridView attachedPhotos;

	// ui helpers
	private AttachedPhotosAdapter attachedPhotosAdapter;
	/**
	 * Kept in step with attachedPhotosAdapter; set to null in onDestroy, which the Uploader checks
	 * before touching the post.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	/**
	 * Static; it is shown only if none exists, and dismissed and cleared when upload finishes or
	 * the activity is destroyed.
	 */
	private static ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share);
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page));

		TextView titleText = (TextView) findViewById(R.id.share_title);
		titleText.setTextColor(App.instanceApp.getTitleColor());
		
		commentEditText = (EditText) findViewById(R.id.share_comment);
		charCountTextView = (TextView) findViewById(R.id.share_charcount);

		attachedPhotos = (GridView) findViewById(R.id.attached_photos);
		attachedPhotosAdapter = new AttachedPhotosAdapter();
		attachedPhotos.setAdapter(attachedPhotosAdapter);

		// Photos retained across a configuration change come back as the old list; each is
		// re-added through addPhoto by URI, so the path is resolved again and a new thumbnail
		// button is built for this activity.
		@SuppressWarnings("unchecked")
		List<Photo> tempPhotos = (List<Photo>) getLastCustomNonConfigurationInstance();
		if (tempPhotos != null) {
			for (Photo photo : tempPhotos) {
				addPhoto(photo.photoUri);
			}
		}

		cameraButton = (ImageButton) findViewById(R.id.share_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i, CAMERA_RESULT);
			}
		});

		clearButton = (Button) findViewById(R.id.share_cancel);
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPost();
			}
		});

		ImageButton sharePhotos = (ImageButton) findViewById(R.id.share_photos);
		sharePhotos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				ActivityShare.this.startActivityForResult(Intent.createChooser(
						intent, "Select Picture"), SELECT_PICTURE);
			}
		});

		postButton = (Button) findViewById(R.id.share_post);
		postButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A post needs either some text or at least one photo; with neither, only an alert
				// is shown.
				if (StringHelper.isEmpty(commentEditText.getText().toString())
						&& (photos.size() == 0)) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							ActivityShare.this).create();
					alertDialog.setMessage("Nothing to post");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
					return;
				}

				PostItem item = new PostItem(commentEditText.getText()
						.toString(), getPhotos());
				List<PostWork> posters = new ArrayList<PostWork>();
				// Only settings that report isSM and isConfigured contribute workers, and each is
				// cast to SettingsSM to append its own PostWork entries to posters.
				if (TabSettings.items != null) {
					for (Settings s : TabSettings.items) {
						if (s.isSM() && s.isConfigured()) {
							((SettingsSM) s).addPosters(posters);
						}
					}
				}

				if (posters.isEmpty()) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							ActivityShare.this).create();
					alertDialog.setTitle(T.instance.lSMError);
					alertDialog
							.setMessage(T.instance.lSMMustConfigureSomething);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The OK button sends the user to the settings tab when that
									// tab exists, so an account can be configured.
									if (AbstractTab.tabSettings != null) {
										AbstractTab.tabSettings
												.startActivity(ActivityShare.this);
									}
								}
							});
					alertDialog.show();
				} else {
					// The dialog is static, so a second tap while an upload runs reuses the
					// existing dialog rather than stacking another.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								ActivityShare.this, "Working...", "Uploading",
								true, false);
					}
					Uploader uploader = new Uploader();
					// The posters list and the item are passed as an untyped varargs pair;
					// doInBackground casts them back in that same order.
					uploader.execute(posters, item);
				}
			}
		});

		commentEditText.addTextChangedListener(new CharCounter());
	}

	/**
	 * Returns the resolved file paths in attach order; these, not the URIs, are what the PostItem
	 * carries.
	 */
	protected List<String> getPhotos() {
		List<String> ps = new ArrayList<String>();
		for (Photo p : photos) {
			ps.add(p.photoPath);
		}
		return ps;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.debug(this, "........ On activity result requestCode = "
				+ requestCode);
		LogHelper.debug(this, "........ On activity result resultCode = "
				+ resultCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				addPhoto(selectedImageUri);
			} else if (requestCode == CAMERA_RESULT) {
				// The camera returns only a small bitmap in the "data" extra; it is stored in
				// MediaStore under the destination title plus the current millis, and the
				// resulting URI goes through the same addPhoto path as a picked image.
				Bitmap cameraImage = (Bitmap) data.getExtras().get("data");
				String cameraImageName = AbstractApp.instance.getDestinationTitle()
						+ Long.toString(System.currentTimeMillis());
				String cameraImageUriString = MediaStore.Images.Media.insertImage(
						getContentResolver(), cameraImage, cameraImageName,
						cameraImageName);
				addPhoto(Uri.parse(cameraImageUriString));
			}
		}
	}

	/**
	 * call this to add the given image to the post item. The image will
	 * probably come from either the camera or photo manager.
	 */
	public void addPhoto(Uri selectedImageUri) {
		// Checked before any decoding, so the alert reports the current count, which here is
		// always MAX_PHOTOS.
		if (photos.size() >= MAX_PHOTOS) {
			AlertDialog alertDialog = new AlertDialog.Builder(
					ActivityShare.this).create();
			alertDialog.setTitle(T.instance.lSMError);
			alertDialog.setMessage(String.format(
					T.instance.lsSMTooManyPhotos, photos.size()));
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			alertDialog.show();
			return;
		}

		String selectedImagePath = getPath(selectedImageUri);
		// Unresolvable images are dropped silently with no alert.
		if (selectedImagePath == null) {
			return;
		}

		Bitmap thumb = loadBitmapScaled(new File(selectedImagePath));
		ImageButton imageButton = new ImageButton(this);
		imageButton.setImageBitmap(thumb);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clicked view is matched to its Photo by identity of the button; returning
				// right after the removal stops the for-each loop before it can continue over the
				// list it just changed.
				for (Photo p : photos) {
					if (p.ib.equals(v)) {
						attachedPhotosAdapter.remove(p.ib);
						photos.remove(p);
						attachedPhotosAdapter.notifyDataSetChanged();
						return;
					}
				}
			}
		});

		photos.add(new Photo(imageButton, selectedImagePath, selectedImageUri));

		attachedPhotosAdapter.add(imageButton);
		attachedPhotosAdapter.notifyDataSetChanged();
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap loadBitmapScaled(File f) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 60;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halving continues only while both halves would still be at least REQUIRED_SIZE, so
			// neither side drops below 60 unless the source already does.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/** get the path by media manager based on the selected URI. */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = (cursor == null) ? -1 : cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		// Needs a usable column, a first row and a non-null value; a missing cursor gives
		// column_index -1 and skips straight to the copy.
		if ((column_index >= 0) && cursor.moveToFirst() && (cursor.getString(column_index) != null)) {
			return cursor.getString(column_index);
		}
		// Providers without a file path (documents, cloud) hand over a copy in the cache folder.
		try {
			// Every fallback creates a new uniquely named temp file in the cache folder.
			File copy = File.createTempFile("share", ".jpg", getCacheDir());
			if (DABIO.copyFile(getContentResolver().openInputStream(uri), copy)) {
				return copy.getPath();
			}
		} catch (IOException e) {
		}
		return null;
	}

	/** clear post and exit activity. */
	public void clearPostAndFinish() {
		clearPost();
		finish();
	}

	/** clear post but stay in activity. */
	public void clearPost() {
		// Removing buttons one by one before clearing photos keeps the adapter and the list empty
		// together.
		commentEditText.setText("");
		for (Photo p : photos) {
			attachedPhotosAdapter.remove(p.ib);
		}
		attachedPhotosAdapter.notifyDataSetChanged();
		photos.clear();
	}

	// ADAPTERS

	/** adapter for attached photos */
	public static class AttachedPhotosAdapter extends BaseAdapter {

		private ArrayList<ImageButton> buttons;

		public AttachedPhotosAdapter() {
			super();
			buttons = new ArrayList<ImageButton>();
		}

		public int getCount() {
			return buttons.size();
		}

		public Object getItem(int position) {
			return buttons.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the stored button itself and ignores convertView, so each position always shows
		 * its own thumbnail button.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			return buttons.get(position);
		}

		public void add(ImageButton imageButton) {
			buttons.add(imageButton);
		}

		public void remove(ImageButton imageButton) {
			buttons.remove(imageButton);
		}
	}

	// LIFECYCLE

	// FragmentActivity keeps its own non-configuration instance; the photos go in its custom slot.
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return photos;
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		commentEditText = null;
		charCountTextView = null;
		postButton = null;
		clearButton = null;
		cameraButton = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		attachedPhotos = null;
		photos = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Leaves this screen as soon as another tab has been requested for navigation.
		if(AbstractTab.hasNavigateToTab()) {
			this.finish();
		}
	}

	public class CharCounter implements TextWatcher {

		public void afterTextChanged(Editable s) {
			// Shows characters remaining against 140; the value goes negative once the text is
			// longer, as nothing here blocks the extra input.
			charCountTextView.setText("" + (CHARACTER_COUNT_MAX - s.length()));
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Ties a thumbnail button to the file path used for posting and the URI used to rebuild it
	 * after a configuration change.
	 */
	public class Photo {
		public ImageButton ib;
		public String photoPath;
		public Uri photoUri;

		public Photo(ImageButton ib, String photoPath, Uri photoUri) {
			this.ib = ib;
			this.photoPath = photoPath;
			this.photoUri = photoUri;
		}
	}

	/**
	 * Runs the workers one after another off the UI thread; progress updates and completion run on
	 * the UI thread, where the static dialog is touched.
	 */
	private class Uploader extends AsyncTask<Object, PostWork, Void> {

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Object ... params) {
			LogHelper.debug(true, ActivityShare.class, "ActivityShare.Uploader.run",
					"start");
			List<PostWork> posters = (List<PostWork>) params[0];
			PostItem item = (PostItem) params[1];
			for (PostWork poster : posters) {
				// Published before post runs, so the dialog names the worker currently uploading,
				// using its toString text.
				publishProgress(poster);
				poster.post(item);
			}
			LogHelper.debug(true, ImageManager.class, "ActivityShare.Uploader.run",
					"finished");
			return null;
		}

		@Override
		protected void onProgressUpdate(PostWork ... progress) {
			LogHelper.debug(true, ActivityShare.class, "ActivityShare.Uploader.DOING: "
					+ progress[0]);
			// The dialog may already have been dismissed and cleared by onDestroy while the upload
			// was running.
			if(progressDialog != null) {
				progressDialog.setMessage(progress[0].toString());
			}
		}

		@Override
		protected void onPostExecute(Void notUsed) {
			if(progressDialog != null) {
				progressDialog.setMessage("All Done!");
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Once every worker has run, the post is cleared and the screen closes; an activity
			// destroyed meanwhile (e.g. by a rotation) has no post left to clear.
			if (photos != null) {
				clearPostAndFinish();
			}
		}

	}
}
