package com.talrabex.price.barcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrabex.price.barcode.IConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames on its own Looper. A DECODE message (obj the frame, arg1 and arg2 its
 * width and height) answers the result handler with DECODE_SUCCEDED and the Result, or with
 * DECODE_FAILED; QUIT ends the thread.
 */
public final class DecodeThread extends Thread implements IConstants {

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(Handler resultHandler) {
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** Waits until the thread's Looper runs. */
	public Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DECODE:
					Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (result != null) {
						Message.obtain(resultHandler, DECODE_SUCCEDED, result).sendToTarget();
					} else {
						Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
					}
					break;
				case QUIT:
					Looper.myLooper().quit();
					break;
				}
			}
		};
		handlerReady.countDown();
		Looper.loop();
	}

	/**
	 * Reads the luminance (Y) plane of the whole frame. A portrait preview shows the frame turned
	 * by 90 degrees, so a frame without a code is tried again turned that way.
	 */
	private Result decode(byte[] data, int width, int height) {
		Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		if (result == null) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		}
		return result;
	}

	private Result decode(LuminanceSource source) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

}
