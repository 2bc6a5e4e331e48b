/*
 * Checks flash and camera support through package manager features and switches a Camera's torch
 * on or off. Each switch reads the current parameters, changes only the flash mode and writes them
 * back.
 */
package com.talrabex.price.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.List;

public final class FlashlightUtil {

	private FlashlightUtil() {
	}

	public static boolean isFlashSupported(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static boolean isCameraSupported(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static void turnOnCameraLED(Camera io_Camera) {
		Camera.Parameters param = io_Camera.getParameters();
		param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		io_Camera.setParameters(param);
	}

	public static void turnOffCameraLED(Camera io_Camera) {
		Camera.Parameters param = io_Camera.getParameters();
		param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		io_Camera.setParameters(param);
	}

	/**
	 * Returns false for a null camera, a null current flash mode, a missing or empty mode list, or
	 * a list whose only mode is off. Because && binds tighter than ||, the size-one check groups
	 * correctly.
	 */
	public static boolean isFlashSupported(Camera camera) {
		if (camera == null) {
			return false;
		}

		Camera.Parameters parameters = camera.getParameters();

		if (parameters.getFlashMode() == null) {
			return false;
		}

		List<String> supportedFlashModes = parameters.getSupportedFlashModes();
		if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1
				&& supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
			return false;
		}

		return true;
	}

}
