/*
 * Implements ExposureInterface by leaving the camera parameters untouched and ignoring the lock
 * flag.
 */
package com.talrabex.price.barcode.camera.exposure;

import android.hardware.Camera;

public final class DefaultExposureInterface implements ExposureInterface {

  @Override
  public void setExposure(Camera.Parameters parameters, boolean lock) {
    // Do nothing
  }

}
