/*
 * Shows a cropped gallery picture and tries to read a barcode from it with ZXing. The crop flow
 * runs through onBackPressed, which copies the picked picture from the activity's intent URI to
 * temp_photo.jpg and opens ImageEditorFragment on it. When editing completes, a new instance of
 * this fragment is created with the edited path and the temp file set, then shown. An instance
 * without imagePath sends the user to the scanner instead. A successful decode opens
 * CardProductFragment as a barcode lookup; a failure turns both titles red with a no-decode
 * message.
 */
package com.talrabex.price.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.cropeimage.ImageEditorCallback;
import com.talrabex.price.fragments.listener.onFragmentBackSpaceListener;
import com.talrabex.price.util.BitmapUtil;
import com.talrabex.price.util.ui.CropImageUtil;
import com.talrabex.price.view.FontTextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Фрагмент со сгенерированным из галереи фото для его дальнейшего обработки
 * 
 *
 */
public class ScannerGalleryFragment extends AbstractFragment implements onFragmentBackSpaceListener {
	
	/** Выбранная картинка из галереи */
	private String imagePath;

	/** Полученное фото */
	private ImageView scannerImage;
	
	/**
	 * Temp copy of the picked picture; the preview bitmap is decoded from this path.
	 */
	private File fileTemp;
	private FontTextView title1View;
	private FontTextView title2View;
	
	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.GALLERY);
	}
	
	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_scanner_gallery;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		scannerImage = (ImageView) view.findViewById(R.id.fr_scanner_gallery_crope_photo);
		title1View = (FontTextView) view.findViewById(R.id.fr_scanner_gallery_title1);
		title2View = (FontTextView) view.findViewById(R.id.fr_scanner_gallery_title2);
		
		// Если не был получен путь к выбранной фотографии из галереи, то переходим на
		// предыдущий фрагмент
		if (imagePath == null) {
			final ScannerFragment fr = new ScannerFragment();
			// Replaced without adding to the back stack, like every transition in this file except
			// the move to the product card.
			getAportActivity().replaceFragment(fr, false);
		} else {
			// The preview is decoded from fileTemp with a 256 by 256 target. The same bitmap is
			// later passed to startDecodeFile, so recognition runs on the preview bitmap rather
			// than on the file itself.
			final Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(fileTemp.getPath(), 256, 256);
			scannerImage.setImageBitmap(bitmap);
			
			final Button decodeImage = (Button) view.findViewById(R.id.fr_scanner_gallery_button_recognize);
			final Button cancelImage = (Button) view.findViewById(R.id.fr_scanner_gallery_button_cancel);
			
			decodeImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String resDecode = startDecodeFile(bitmap);
					// null means no barcode was found; the titles then turn red and the user can
					// crop again with Cancel.
					if(resDecode!=null){
						final CardProductFragment fr = new CardProductFragment();
						Bundle args = new Bundle();
						args.putString("method", CardProductFragment.Method.METHOD_BARCODE.toString());
						args.putString("barcode", resDecode);
						fr.setArguments(args);
						getAportActivity().replaceFragment(fr, true);
					}
					else{
						title1View.setText(R.string.text_title_barcode);
						title2View.setText(R.string.text_title_no_decode);
						title1View.setTextColor(getResources().getColor(R.color.red));
						title2View.setTextColor(getResources().getColor(R.color.red));
					}
				}
			});
			
			cancelImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel reruns the crop flow, which copies the picture again and reopens the
					// editor.
					onBackPressed();
				}
			});

			getAportActivity().setDrawerToogleIndicatorEnabled(false);
		}
	}

	@Override
	public void runActionChangeStatusInternet(final boolean conn) {

	}
	
	/**
	 * Turns the bitmap's ARGB pixels into ZXing luminance and binarises them with HybridBinarizer.
	 * A null bitmap or an image with no readable code gives null. For a 256 by 192 bitmap the
	 * buffer holds 49,152 ints, read row by row with a stride equal to the width.
	 */
	public String startDecodeFile(Bitmap b){
		if (b == null) {
			return null;
		}

		int width = b.getWidth();
		int height = b.getHeight();

		int[] pixels = new int[width * height];
		b.getPixels(pixels, 0, width, 0, 0, width, height);

		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));

		// Decode the barcode
		MultiFormatReader reader = new MultiFormatReader();
		try {
			// A MultiFormatReader with no hints tries each format it supports.
			Result result = reader.decode(bBitmap);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
		
	}

	@Override
	public void onBackPressed() {
		try {
			// External storage is used only when mounted; otherwise the copy goes to the app's
			// files directory. The file name is fixed, so each pass overwrites the previous copy.
			// This local fileTemp shadows the field, and the field is set only on the new instance
			// through setFileTemp.
			String state = Environment.getExternalStorageState();
			File fileTemp = null;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
			    fileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
			} else {
			    fileTemp = new File(getAportActivity().getFilesDir(), "temp_photo.jpg");
			}
			InputStream inputStream = getAportActivity().getContentResolver().openInputStream(getAportActivity().getUriDataIntent());
			FileOutputStream fileOutputStream = null;
			// Both streams are closed also when the copy fails midway.
			try {
				fileOutputStream = new FileOutputStream(fileTemp);
				CropImageUtil.copyStream(inputStream, fileOutputStream);
			} finally {
				CropImageUtil.closeSilently(fileOutputStream);
				CropImageUtil.closeSilently(inputStream);
			}
			
			final Bundle args = new Bundle();
			args.putString("image-path", fileTemp.getPath());
			// The editor works on the copied file, not on the URI, with scaling on and a 3 by 2
			// aspect.
			args.putBoolean("scale", true);
			args.putInt("aspectX", 3);
			args.putInt("aspectY", 2);
			ImageEditorFragment fr = new ImageEditorFragment();
			// Final copy so the anonymous callback can capture the file.
			final File file = fileTemp;
			fr.setCallback(new ImageEditorCallback() {
				
				@Override
				public void onComplateEditor(String path, int rotateAngleDgr) {
					// A fresh instance carries the edited path and the temp file; its
					// onViewCreated then shows the preview.
					ScannerGalleryFragment fr = new ScannerGalleryFragment();
					fr.setImagePath(path);
					fr.setFileTemp(file);
					getAportActivity().replaceFragment(fr, false);
				}
				
				@Override
				public void onCancelEditor() {
					// Cancelling the editor hands control back to the activity's own back
					// handling.
					getAportActivity().onBackPressed();
				}
			});
			fr.setArguments(args);
			getAportActivity().replaceFragment(fr, false);
		} catch (Exception e) {
			// A picture that cannot be copied goes back to the scanner, as the editor's back does.
			getAportActivity().replaceFragment(new ScannerFragment(), false);
		}
	}

	public File getFileTemp() {
		return fileTemp;
	}

	public void setFileTemp(File fileTemp) {
		this.fileTemp = fileTemp;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
