package com.talrabex.price.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talrabex.price.R;
import com.talrabex.price.barcode.IConstants;
import com.talrabex.price.barcode.camera.CameraManager;
import com.talrabex.price.barcode.decode.DecodeThread;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * Shows the camera preview on the layout's SurfaceView and decodes preview frames on a decode
 * thread, one frame at a time, until a code is found; the Result goes to the IResultCallback on the
 * main thread. The camera is opened on resume (once the surface exists) and released on pause.
 */
public abstract class BarcodeFragment extends AbstractFragment implements SurfaceHolder.Callback {

	public interface IResultCallback {
		void result(Result lastResult);
	}

	private CameraManager cameraManager;
	private CaptureHandler handler;
	private IResultCallback resultCallback;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_scanner;
	}

	public void setResultCallback(IResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	protected void setTorch(boolean on) {
		if (cameraManager != null) {
			cameraManager.setTorch(on);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getActivity());
		handler = null;
		surfaceHolder = ((SurfaceView) getView().findViewById(R.id.fr_scanner_preview)).getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		if (!hasSurface) {
			surfaceHolder.removeCallback(this);
		}
	}

	/** Opens the camera, starts the preview and asks for the first frame. */
	protected void initCamera(SurfaceHolder surfaceHolder) {
		if (cameraManager.getCamera() != null) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			handler = new CaptureHandler();
		} catch (IOException e) {
			// no camera: the screen stays without a preview
		} catch (RuntimeException e) {
			// the camera is in use or not permitted
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Runs on the main thread: results, next-frame requests after a miss, and refocusing. */
	private final class CaptureHandler extends Handler implements IConstants {

		private final DecodeThread decodeThread;

		CaptureHandler() {
			super(Looper.getMainLooper());
			decodeThread = new DecodeThread(this);
			decodeThread.start();
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
			cameraManager.requestAutoFocus(this, AUTO_FOCUS);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEDED:
				if (resultCallback != null) {
					resultCallback.result((Result) msg.obj);
				}
				break;
			case DECODE_FAILED:
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
				break;
			case AUTO_FOCUS:
				cameraManager.requestAutoFocus(this, AUTO_FOCUS);
				break;
			}
		}

		void quitSynchronously() {
			cameraManager.stopPreview();
			Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
			try {
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			removeMessages(DECODE_SUCCEDED);
			removeMessages(DECODE_FAILED);
			removeMessages(AUTO_FOCUS);
		}
	}

}
