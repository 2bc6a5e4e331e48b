/*
 * Declares one method that applies exposure settings, with a lock flag, to Camera.Parameters.
 */
package com.talrabex.price.barcode.camera.exposure;

import android.hardware.Camera;

public interface ExposureInterface {

  void setExposure(Camera.Parameters parameters, boolean lock);

}
