package com.talrabex.price.barcode.camera.open;

/**
 * Public way to the camera opener, whose default implementation is visible only in this package.
 */
public final class OpenCameraManager {

	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}

}
