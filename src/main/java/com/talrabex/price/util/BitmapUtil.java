package com.talrabex.price.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * The largest power of 2 that keeps both sides at least the requested size. Example: 1024x768
	 * for 256x256 gives 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int halfWidth = options.outWidth / 2;
		final int halfHeight = options.outHeight / 2;
		int inSampleSize = 1;
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Decodes the image file subsampled to about the requested size; null if it cannot be read. */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

}
