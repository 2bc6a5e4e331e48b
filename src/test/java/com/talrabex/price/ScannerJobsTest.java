/*
 * Drives the scanner screen through the app's real start under Robolectric. Each test boots the
 * host, launches the main activity and opens the scanner. It then feeds the scanner camera frames,
 * torch taps, connectivity changes or a picked gallery image. Camera frames are NV21 byte arrays
 * built by frame around a ZXing EAN-13 matrix, and gallery images are PNGs built by png in the
 * cache directory. Outcomes are read from the fragment in the fragment_added_new container and
 * from the search-record database, and the static helpers are shared with ScannerRulesTest.
 */
package com.talrabex.price;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.SideBarAdapter;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.ImageEditorFragment;
import com.talrabex.price.fragments.ScannerFragment;
import com.talrabex.price.fragments.ScannerGalleryFragment;
import com.talrabex.price.view.CropImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The scanner's jobs from the app's start: camera scan, torch, offline label, gallery, editor.
 * NATIVE graphics, so that the editor's crop holds real pixels; its file reads and writes need
 * --add-opens=java.base/java.io=ALL-UNNAMED on Java 17 (Robolectric's file descriptors).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerJobsTest {

	@After
	public void endProcess() throws Exception {
		// JUnit runs this after every test, including one that failed mid-way, so the host is
		// ended before the next test boots it again.
		AppHost.end();
	}

	/**
	 * A 13-digit EAN-13 value; the card's barcode argument and the history record are both
	 * expected to carry exactly this string.
	 */
	static final String CODE = "4607001001010"; // model 101 in the stand-in's data set

	@Test
	public void cameraFrameWithBarcodeOpensProductCardAndHistory() throws Exception {
		AportMainActivity main = start();
		ScannerFragment scanner = openScanner(main);
		// The camera is only read after openScanner has created the preview surface, which is why
		// the preview is already running here.
		Camera camera = scanner.getCameraManager().getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		// Frames are built at the camera's own preview size, so the byte count matches what the
		// preview callback delivers.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// a frame without a code: the scanner keeps asking for frames
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		// A 300x120 code centred in the preview frame; for a 640x480 preview it starts at column
		// 170, row 180.
		final byte[] withCode = frame(ean(CODE, 300, 120), size.width, size.height);
		// The lambda returns null while no card is shown, and each such pass sends one more coded
		// frame, as a live camera would; the first pass that sees the card returns it.
		CardProductFragment card = AppHost.waitFor(() -> {
			Object f = current(main);
			if (f instanceof CardProductFragment) {
				return (CardProductFragment) f;
			}
			shadowOf(camera).invokePreviewCallback(withCode); // the camera sends frames all the time
			return null;
		});
		assertEquals(CODE, card.getArguments().getString("barcode"));
		// The history record can appear after the card, so it is awaited on its own and found by
		// barcode, not by position.
		SearchRecord record = AppHost.waitFor(() -> {
			for (SearchRecord r : AppHost.app().getData().recordDataBase.readAllAsc()) {
				if (CODE.equals(r.getRecordBarcode())) {
					return r;
				}
			}
			return null;
		});
		// The record takes the product name loaded for this barcode.
		assertEquals("Nordtek X5", record.getRecordName());
	}

	@Test
	public void torchButtonSwitchesTorchAndPauseTurnsItOff() throws Exception {
		AportMainActivity main = start();
		ScannerFragment scanner = openScanner(main);
		Camera camera = scanner.getCameraManager().getCamera();
		// The flash modes are set on the shadow parameters before the first tap, so the torch
		// button finds a torch to switch.
		shadowOf(camera.getParameters()).setSupportedFlashModes("torch", "off"); // a camera with a torch
		View torch = scanner.getView().findViewById(R.id.fr_catalog_flash_turn_on_off);

		// Each tap flips both the button's selected state and the flash mode, torch then off.
		torch.performClick();
		assertTrue(torch.isSelected());
		assertEquals("torch", camera.getParameters().getFlashMode());
		torch.performClick();
		assertFalse(torch.isSelected());
		assertEquals("off", camera.getParameters().getFlashMode());

		// The torch is switched on again before pausing, so the pause has to turn off a torch that
		// is actually lit.
		torch.performClick();
		// Pausing must clear the button, set the flash to off and release the camera, all three
		// checked below.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		assertFalse(torch.isSelected());
		assertEquals("off", camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void offlineLabelFollowsConnectivity() throws Exception {
		AportMainActivity main = start();
		ScannerFragment scanner = openScanner(main);
		View label = scanner.getView().findViewById(R.id.fr_scaner_internet_change_text);
		// The label starts hidden while the host reports a connection.
		assertEquals(View.GONE, label.getVisibility());
		AppHost.setOnline(false);
		// The label is checked right after each connectivity change, with no idling in between.
		assertEquals(View.VISIBLE, label.getVisibility());
		AppHost.setOnline(true);
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void galleryItemPicksImageIntoTheEditor() throws Exception {
		AportMainActivity main = start();
		openScanner(main);
		// A 600x400 PNG holding a 300x150 code, so the code starts at (150, 125).
		File png = png(main, ean(CODE, 300, 150));
		ImageEditorFragment editor = pickFromGallery(main, png);
		// The picked image is copied byte for byte into temp_photo.jpg, the jpg name
		// notwithstanding.
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(tempPhoto(main).toPath()));
		// For 600x400 the short side is 400, so the box is 320 wide and 320*2/3 = 213 high,
		// centred at (300, 200).
		assertCropBox(editor, 600, 400);

		CropImageView view = (CropImageView) editor.getView().findViewById(R.id.fr_image_editor_crope);
		// Rotating left turns the bitmap to 400x600, and the box is recomputed for the new shape:
		// 320 by 213, centred at (200, 300).
		editor.getView().findViewById(R.id.fr_image_editor_button_rotate_left).performClick();
		AppHost.idle();
		assertEquals(400, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertCropBox(editor, 400, 600);
		// Rotating right brings back the 600-wide bitmap and the first box.
		editor.getView().findViewById(R.id.fr_image_editor_button_rotate_right).performClick();
		AppHost.idle();
		assertEquals(600, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertCropBox(editor, 600, 400);

		editor.getView().findViewById(R.id.fr_image_editor_button_discard).performClick();
		// Discard starts the picker again with request code 2001, the same code pickFromGallery
		// checks.
		assertEquals(2001, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void editorScanThenRecognizeOpensProductCard() throws Exception {
		AportMainActivity main = start();
		openScanner(main);
		ImageEditorFragment editor = pickFromGallery(main, png(main, ean(CODE, 300, 150)));
		// The crop rect is kept before scanning, so the saved file's size can be compared against
		// it.
		Rect crop = editor.cropHighlightView.getCropRect();
		editor.getView().findViewById(R.id.fr_image_editor_button_scan).performClick();
		ScannerGalleryFragment gallery = AppHost.waitFor(() -> current(main) instanceof ScannerGalleryFragment ? (ScannerGalleryFragment) current(main) : null);
		// Scan writes only the cropped area to the temporary photo.
		Bitmap saved = BitmapFactory.decodeFile(tempPhoto(main).getPath());
		assertEquals(crop.width(), saved.getWidth());
		assertEquals(crop.height(), saved.getHeight());

		// The 320x213 box fully contains the centred 300x150 code, so recognising the saved crop
		// yields CODE.
		gallery.getView().findViewById(R.id.fr_scanner_gallery_button_recognize).performClick();
		CardProductFragment card = AppHost.waitFor(() -> current(main) instanceof CardProductFragment ? (CardProductFragment) current(main) : null);
		assertEquals(CODE, card.getArguments().getString("barcode"));
	}

	// ---- the host's part and helpers ----

	static AportMainActivity start() throws Exception {
		AppHost.boot();
		return AppHost.launch();
	}

	static Object current(AportMainActivity main) {
		// Every screen these tests check is placed in this one container, so the fragment found
		// here is the screen on display.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
	}

	/**
	 * Opens the scanner as the user does: the sidebar item in the iteration2 build; the default
	 * build has no such item, so there the activity's own handling of the scanner id runs.
	 */
	static ScannerFragment openScanner(AportMainActivity main) throws Exception {
		if (main.getString(R.string.current_iteration).equals(main.getString(R.string.iteration2))) {
			ListView list = (ListView) main.findViewById(R.id.list_view_side_bar_item);
			SideBarAdapter adapter = (SideBarAdapter) list.getAdapter();
			for (int i = 0; i < adapter.getItemsSideBar().size(); i++) {
				// The loop does not stop at a match, so every item with id 6 is clicked.
				if (adapter.getItemsSideBar().get(i).getId() == 6) {
					list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				}
			}
		} else {
			// The private method is called by reflection; ClassParameter.from(int.class, 6) names
			// a primitive int parameter, so the lookup matches an int signature rather than
			// Integer.
			ReflectionHelpers.callInstanceMethod(main, "runFragmentAfterClosingSideBar", ClassParameter.from(int.class, 6));
		}
		ScannerFragment scanner = AppHost.waitFor(() -> current(main) instanceof ScannerFragment ? (ScannerFragment) current(main) : null);
		// The surface callbacks are run by hand; the camera tests read the camera only after this
		// step.
		surfaceCreated(scanner);
		return scanner;
	}

	/** The system creates the preview surface once the window shows it. */
	static void surfaceCreated(ScannerFragment scanner) {
		SurfaceView view = (SurfaceView) scanner.getView().findViewById(R.id.fr_scanner_preview);
		// Every callback registered on the fake holder gets the view's holder, the scanner's own
		// callback among them.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
	}

	static BitMatrix ean(String code, int w, int h) throws Exception {
		// The matrix holds true for each black module, which frame and png turn into black pixels.
		return new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, w, h);
	}

	/** An NV21 preview frame: white, with the code (if any) in the middle of the Y plane. */
	/** A 600x400 white PNG with the code in the middle, as a photo in the gallery. */
	static File png(AportMainActivity main, BitMatrix code) throws Exception {
		Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		if (code != null) {
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// The offset centres the matrix; for a 300x150 code the top-left lands at
					// ((600-300)/2, (400-150)/2) = (150, 125).
					b.setPixel((600 - code.getWidth()) / 2 + x, (400 - code.getHeight()) / 2 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		// The name is fixed, so each call overwrites the previous picked.png.
		File png = new File(main.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect on the pixels.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	/** Taps the gallery item; the picker (a device) answers with the image; the editor shows its box. */
	static ImageEditorFragment pickFromGallery(AportMainActivity main, File png) throws Exception {
		// Taps the gallery item as an options-menu selection through the window, the path a menu
		// tap takes.
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_bar_gallery, 0);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2001, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick with RESULT_OK and the PNG's file URI as data, as a picker on a device
		// would.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Waits both for the editor and for its crop highlight, since assertCropBox and the scan
		// button need the highlight.
		return AppHost.waitFor(() -> current(main) instanceof ImageEditorFragment
				&& ((ImageEditorFragment) current(main)).cropHighlightView != null ? (ImageEditorFragment) current(main) : null);
	}

	static File tempPhoto(AportMainActivity main) {
		// The app writes its temporary photo to this path; the tests read it back to compare.
		return new File(main.getFilesDir(), "temp_photo.jpg"); // external storage is not mounted here
	}

	/** The box is 3:2, 4/5 of the image's short side, in the middle. */
	static void assertCropBox(ImageEditorFragment editor, int w, int h) {
		Rect crop = editor.cropHighlightView.getCropRect();
		// Integer division: short side 400 gives a width of 320, and 320*2/3 gives a height of
		// 213.
		assertEquals(Math.min(w, h) * 4 / 5, crop.width());
		assertEquals(crop.width() * 2 / 3, crop.height());
		// A tolerance of 1 absorbs rounding, since an odd box size such as 213 cannot be centred
		// on a whole pixel.
		assertEquals(w / 2, crop.centerX(), 1);
		assertEquals(h / 2, crop.centerY(), 1);
	}

	static byte[] frame(BitMatrix code, int w, int h) {
		// NV21 holds a w*h luma plane followed by interleaved chroma of w*h/2 bytes; 640x480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] f = new byte[w * h * 3 / 2];
		// Luma 255 makes the whole frame white.
		Arrays.fill(f, 0, w * h, (byte) 255);
		// Chroma 128 is neutral, so the frame has no colour.
		Arrays.fill(f, w * h, f.length, (byte) 128);
		if (code != null) {
			// Centres the code; a 300x120 code in 640x480 starts at column 170, row 180.
			int ox = (w - code.getWidth()) / 2;
			int oy = (h - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// Only luma bytes are written: 0 for a black module and 255 for a white one.
					f[(oy + y) * w + ox + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return f;
	}
}
