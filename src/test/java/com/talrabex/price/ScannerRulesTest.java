/*
 * Checks the decode rules directly on DecodeThread, and the scanner's error paths through the app:
 * an unknown barcode, a cancelled pick and an image without a code. The shared constant and
 * helpers come from ScannerJobsTest, and the host is ended after each test in the same way.
 */
package com.talrabex.price;

import static com.talrabex.price.ScannerJobsTest.CODE;
import static com.talrabex.price.ScannerJobsTest.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.barcode.IConstants;
import com.talrabex.price.barcode.decode.DecodeThread;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.ImageEditorFragment;
import com.talrabex.price.fragments.ScannerFragment;
import com.talrabex.price.fragments.ScannerGalleryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The decode rules and the error paths the scanner's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerRulesTest {

	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	@Test
	public void decodeThreadReadsUprightAndPortraitFramesMissesBlankOnesAndQuits() throws Exception {
		// The handler adds to this list and the waiting checks remove from it, so it has to stay
		// consistent while both touch it.
		final List<Object> answers = new CopyOnWriteArrayList<Object>();
		// The handler runs on the main looper; a success message carries a ZXing Result whose text
		// is recorded, and any other message records its what code.
		DecodeThread thread = new DecodeThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what == IConstants.DECODE_SUCCEDED ? ((Result) msg.obj).getText() : msg.what);
			}
		});
		// The thread is started before its handler is used below.
		thread.start();
		BitMatrix code = ScannerJobsTest.ean(CODE, 300, 120);
		// Builds a blank frame and writes the code into it transposed: module (x, y) goes to row
		// 90+x, column 260+y, so the 300 modules span rows 90 to 389 and the 120 rows span columns
		// 260 to 379.
		byte[] portrait = ScannerJobsTest.frame(null, 640, 480);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) { // the code turned by 90 degrees: bars lie across
				portrait[(90 + x) * 640 + 260 + y] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		byte[][] frames = {ScannerJobsTest.frame(code, 640, 480), portrait, ScannerJobsTest.frame(null, 640, 480)};
		// The answers are paired with the frames by index: the upright and the turned code both
		// give CODE, and the blank frame gives DECODE_FAILED.
		Object[] expected = {CODE, CODE, IConstants.DECODE_FAILED};
		for (int i = 0; i < frames.length; i++) {
			// arg1 and arg2 carry the frame's width 640 and height 480, and obj carries the bytes.
			Message.obtain(thread.getHandler(), IConstants.DECODE, 640, 480, frames[i]).sendToTarget();
			// Each answer is removed as it is taken, so the next frame's answer cannot be confused
			// with this one.
			assertEquals(expected[i], AppHost.waitFor(() -> answers.isEmpty() ? null : answers.remove(0)));
		}
		// QUIT ends the thread's loop; join waits up to 2 s, then isAlive confirms that it
		// stopped.
		Message.obtain(thread.getHandler(), IConstants.QUIT).sendToTarget();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void unknownBarcodeShowsEmptyCardAndKeepsItInHistory() throws Exception {
		AportMainActivity main = ScannerJobsTest.start();
		ScannerFragment scanner = ScannerJobsTest.openScanner(main);
		Camera camera = scanner.getCameraManager().getCamera();
		// This barcode differs from CODE and has no product behind it.
		shadowOf(camera).invokePreviewCallback(ScannerJobsTest.frame(ScannerJobsTest.ean("4600000000008", 300, 120), 640, 480));
		SearchRecord record = AppHost.waitFor(() -> {
			for (SearchRecord r : AppHost.app().getData().recordDataBase.readAllAsc()) {
				if ("4600000000008".equals(r.getRecordBarcode())) {
					return r;
				}
			}
			return null;
		});
		assertTrue(current(main) instanceof CardProductFragment);
		// An unknown product is stored with the literal string "NULL" as its picture URL.
		assertEquals("NULL", record.getRecordPictureUrl());
	}

	@Test
	public void galleryWithoutImageOrCode() throws Exception {
		AportMainActivity main = ScannerJobsTest.start();
		ScannerJobsTest.openScanner(main);
		// the picker is left without an image: the scanner stays
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_bar_gallery, 0);
		// The picker is cancelled with no result data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Gives any delayed handling 500 ms to run before checking that the scanner is still
		// shown.
		AppHost.idleFor(500);
		assertTrue(current(main) instanceof ScannerFragment);

		// an image without a code: "no decode" in red
		ImageEditorFragment editor = ScannerJobsTest.pickFromGallery(main, ScannerJobsTest.png(main, null));
		editor.getView().findViewById(R.id.fr_image_editor_button_scan).performClick();
		ScannerGalleryFragment gallery = AppHost.waitFor(() -> current(main) instanceof ScannerGalleryFragment ? (ScannerGalleryFragment) current(main) : null);
		gallery.getView().findViewById(R.id.fr_scanner_gallery_button_recognize).performClick();
		// Lets recognition finish before the titles are read.
		AppHost.idle();
		TextView title1 = (TextView) gallery.getView().findViewById(R.id.fr_scanner_gallery_title1);
		TextView title2 = (TextView) gallery.getView().findViewById(R.id.fr_scanner_gallery_title2);
		assertEquals(main.getString(R.string.text_title_barcode), title1.getText().toString());
		assertEquals(main.getString(R.string.text_title_no_decode), title2.getText().toString());
		int red = main.getResources().getColor(R.color.red);
		assertEquals(red, title1.getCurrentTextColor());
		assertEquals(red, title2.getCurrentTextColor());
		assertTrue(current(main) instanceof ScannerGalleryFragment);

		// cancel goes back to the editor, and the editor's back to the scanner
		gallery.getView().findViewById(R.id.fr_scanner_gallery_button_cancel).performClick();
		// Returning to the editor rebuilds its crop highlight, so the wait is on that as well.
		AppHost.waitFor(() -> current(main) instanceof ImageEditorFragment && ((ImageEditorFragment) current(main)).cropHighlightView != null);
		main.onBackPressed();
		AppHost.waitFor(() -> current(main) instanceof ScannerFragment);
	}
}
