/*
 * Barcode scanning screen built on BarcodeFragment; each decoded result comes back through
 * result(), which opens CardProductFragment as a barcode lookup. An action bar item opens the
 * gallery with the activity's gallery request code. A button toggles the torch, and a banner
 * follows the network status. Flash support is checked each time the camera is initialised,
 * because one branch of the check needs the open camera.
 */
package com.talrabex.price.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.util.FlashlightUtil;
import com.talrabex.price.util.GalleryUtil;
import com.google.zxing.Result;

/**
 * Фрагмент с функцией переключения камеры, сканирования и вывода галереи
 * 
 */
public class ScannerFragment extends BarcodeFragment implements BarcodeFragment.IResultCallback {

	private TextView connectTextView;
	/**
	 * The button's selected state mirrors the torch: selected means the last call was
	 * setTorch(true).
	 */
	private ImageButton btnFlashTurnOnOff;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_gallery_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_gallery) {
			GalleryUtil.open(getAportActivity(), AportMainActivity.REQUEST_CODE_GALLERY);
		}

		// Every item, the gallery one or not, is reported as handled.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the selection on pause means the next tap calls setTorch(true).
		btnFlashTurnOnOff.setSelected(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.SCANNER);
	}

	@Override
	protected void initCamera(SurfaceHolder surfaceHolder) {
		super.initCamera(surfaceHolder);
		// Runs after camera setup because the KitKat branch of the check reads
		// getCameraManager().getCamera().
		checkFlashSupported();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		btnFlashTurnOnOff = (ImageButton) view.findViewById(R.id.fr_catalog_flash_turn_on_off);
		btnFlashTurnOnOff.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The torch is set to the opposite of the current selection before the selection
				// flips, so an unselected button calls setTorch(true) and then becomes selected.
				setTorch(!v.isSelected());
				v.setSelected(!v.isSelected());
			}
		});

		connectTextView = (TextView) view.findViewById(R.id.fr_scaner_internet_change_text);
		getAportActivity().setDrawerToogleIndicatorEnabled(true);

		setHasOptionsMenu(true);
		// Registers this fragment to receive decoded results in result().
		setResultCallback(this);
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		if (conn) {
			connectTextView.setVisibility(View.GONE);
		} else {
			connectTextView.setVisibility(View.VISIBLE);
		}
	}

	// Проверяет поддержку вспышки для устройства
	@SuppressWarnings("deprecation")
	public void checkFlashSupported() {
		// Only devices up to KitKat (API 19) are checked. Below 19 the check uses the activity,
		// and at exactly 19 it uses the open camera. On newer versions the button keeps its layout
		// visibility.
		final boolean verLowerKitkat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			boolean isFlashSupported;

			if (verLowerKitkat) {
				isFlashSupported = FlashlightUtil.isFlashSupported(getAportActivity());
			} else {
				isFlashSupported = FlashlightUtil.isFlashSupported(getCameraManager().getCamera());
			}

			if (isFlashSupported) {
				btnFlashTurnOnOff.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button's space in the layout.
				btnFlashTurnOnOff.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void result(Result lastResult) {
		final CardProductFragment fr = new CardProductFragment();

		final Bundle args = new Bundle();
		args.putString("method", CardProductFragment.Method.METHOD_BARCODE.toString());
		// The decoded text is passed unchanged as the barcode to look up.
		args.putString("barcode", lastResult.getText());

		fr.setArguments(args);
		getAportActivity().replaceFragment(fr, true);
	}

}
