package com.talrabex.price.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public final class GalleryUtil {

	private GalleryUtil() {
	}

	/**
	 * Starts the image picker from the activity itself, so the result reaches the activity's
	 * onActivityResult with requestCode unchanged.
	 */
	public static void open(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

}
