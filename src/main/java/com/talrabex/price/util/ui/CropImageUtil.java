package com.talrabex.price.util.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.talrabex.price.fragments.MonitoredFragment;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CropImageUtil {

	private CropImageUtil() {
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
	}

	/** A new bitmap turned clockwise by degree; the source is left as it is. */
	public static Bitmap rotateImage(Bitmap source, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** The display's rotation: 0, 90, 180 or 270. */
	public static int getOrientationInDegree(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Scales source to cover targetWidth x targetHeight (scaler receives the scale) and cuts out the
	 * centre. Without scaleUp a smaller source is not enlarged but centred on a target-size bitmap.
	 * May return source itself when it already has the target size.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (!scaleUp && (width < targetWidth || height < targetHeight)) {
			Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			new Canvas(target).drawBitmap(source, (targetWidth - width) / 2F, (targetHeight - height) / 2F, null);
			return target;
		}
		float scale = Math.max((float) targetWidth / width, (float) targetHeight / height);
		Bitmap scaled = source;
		if (scale != 1F) {
			scaler.setScale(scale, scale);
			scaled = Bitmap.createBitmap(source, 0, 0, width, height, scaler, true);
		}
		int x = Math.max(0, (scaled.getWidth() - targetWidth) / 2);
		int y = Math.max(0, (scaled.getHeight() - targetHeight) / 2);
		Bitmap target = Bitmap.createBitmap(scaled, x, y, Math.min(targetWidth, scaled.getWidth()),
				Math.min(targetHeight, scaled.getHeight()));
		if (scaled != source && scaled != target) {
			scaled.recycle();
		}
		return target;
	}

	/**
	 * Shows a progress dialog and runs job on a new thread; when it ends the dialog is dismissed
	 * through handler. While the fragment is stopped the dialog is hidden.
	 */
	public static void startBackgroundJob(MonitoredFragment fragment, String title, String message, Runnable job,
			Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(fragment.getActivity(), title, message, true, false);
		new Thread(new BackgroundJob(fragment, job, dialog, handler)).start();
	}

	private static class BackgroundJob extends MonitoredFragment.LifeCycleAdapter implements Runnable {

		private final MonitoredFragment fragment;
		private final Runnable job;
		private final ProgressDialog dialog;
		private final Handler handler;
		private final Runnable cleanup = new Runnable() {
			@Override
			public void run() {
				fragment.removeLifeCycleListener(BackgroundJob.this);
				dialog.dismiss();
			}
		};

		BackgroundJob(MonitoredFragment fragment, Runnable job, ProgressDialog dialog, Handler handler) {
			this.fragment = fragment;
			this.job = job;
			this.dialog = dialog;
			this.handler = handler;
			fragment.addLifeCycleListener(this);
		}

		@Override
		public void run() {
			try {
				job.run();
			} finally {
				handler.post(cleanup);
			}
		}

		@Override
		public void onFragmentDestroyed(MonitoredFragment f) {
			// The listener stays: the fragment is iterating its listeners right now.
			handler.removeCallbacks(cleanup);
			dialog.dismiss();
		}

		@Override
		public void onFragmentStopped(MonitoredFragment f) {
			dialog.hide();
		}

		@Override
		public void onFragmentStarted(MonitoredFragment f) {
			dialog.show();
		}
	}

}
