package com.talrabex.price.cropeimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation it is shown at (a multiple of 90 degrees).
 */
public class RotateBitmap {

	private final Bitmap bitmap;
	private final int rotation;

	public RotateBitmap(Bitmap bitmap) {
		this(bitmap, 0);
	}

	public RotateBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Turns the bitmap about its centre and moves it back to the origin. */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (rotation != 0) {
			matrix.preTranslate(-bitmap.getWidth() / 2F, -bitmap.getHeight() / 2F);
			matrix.postRotate(rotation);
			matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
		}
		return matrix;
	}

	public boolean isOrientationChanged() {
		return (rotation / 90) % 2 != 0;
	}

	public int getWidth() {
		return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public int getHeight() {
		return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
	}

}
