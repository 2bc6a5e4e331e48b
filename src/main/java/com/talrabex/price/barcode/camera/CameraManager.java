package com.talrabex.price.barcode.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.talrabex.price.barcode.camera.exposure.DefaultExposureInterface;
import com.talrabex.price.barcode.camera.exposure.ExposureInterface;
import com.talrabex.price.barcode.camera.open.OpenCameraManager;
import com.talrabex.price.util.ui.CropImageUtil;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera on a surface, runs its preview and hands single preview frames and autofocus
 * results to handlers. All calls come from the main thread.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private final Activity activity;
	private final ExposureInterface exposure = new DefaultExposureInterface();
	private Camera camera;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/** Sends one frame per request: the frame data with the preview size as arg1 and arg2. */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				autoFocusHandler = null;
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	public CameraManager(Activity activity) {
		this.activity = activity;
	}

	public Camera getCamera() {
		return camera;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = new OpenCameraManager().build().open();
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		// The preview is turned to the display; the frames keep the sensor's orientation.
		camera.setDisplayOrientation((90 - CropImageUtil.getOrientationInDegree(activity) + 360) % 360);
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
	}

	public void closeDriver() {
		if (camera != null) {
			setTorch(false);
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
		autoFocusHandler = null;
	}

	/** Torch mode where the camera has it, else the flash kept on. */
	public void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null) {
			return;
		}
		String mode = null;
		if (!on) {
			mode = modes.contains(Camera.Parameters.FLASH_MODE_OFF) ? Camera.Parameters.FLASH_MODE_OFF : null;
		} else if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			mode = Camera.Parameters.FLASH_MODE_TORCH;
		} else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			mode = Camera.Parameters.FLASH_MODE_ON;
		}
		if (mode != null) {
			parameters.setFlashMode(mode);
			exposure.setExposure(parameters, on);
			camera.setParameters(parameters);
		}
	}

	/** The next preview frame goes to handler as message what, with obj the NV21 data. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** After focusing, handler gets message what a little later, to focus again. */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			String focusMode = camera.getParameters().getFocusMode();
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
				autoFocusHandler = handler;
				autoFocusMessage = what;
				try {
					camera.autoFocus(autoFocusCallback);
				} catch (RuntimeException e) {
					autoFocusHandler = null;
				}
			}
		}
	}

}
