package com.obvotec.house.logic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Builds the camera and gallery intents and gives back the path of the image they produced.
 */
public class PhotoManager {

	private String dir;
	private String cameraPath;

	/**
	 * @param dir folder for camera shots, ending with a slash
	 */
	public PhotoManager(String dir) {
		this.dir = dir;
	}

	/**
	 * Camera intent that writes the shot to a new file in the folder.
	 */
	public Intent getCameraIntent() {
		// Each call makes a new file name from the time in milliseconds; getCameraPath gives the
		// path of the latest call only.
		cameraPath = dir + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		return intent;
	}

	/**
	 * Null until getCameraIntent has been called.
	 */
	public String getCameraPath() {
		return cameraPath;
	}

	public Intent getPhotoIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * File path of the image picked with getPhotoIntent, or the uri's path when the content
	 * resolver has none.
	 */
	public String getPhotoPath(Intent data, Activity act) {
		// data must be the non-null result of the pick.
		Uri uri = data.getData();
		String path = null;
		Cursor cursor = act.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		// When the cursor is null, empty or holds no DATA value, the uri's own path is returned.
		return path != null ? path : uri.getPath();
	}
}
