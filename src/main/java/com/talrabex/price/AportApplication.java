/*
 * Configures the Universal Image Loader when the process starts, creates the shared AportData and
 * ServiceHelper, and stores itself in a static instance so other code can reach them without a
 * Context. getInstance, getData and getService return null until onCreate has run. The selected
 * users list and the asked-already flag are plain holders that last as long as the process.
 */
package com.talrabex.price;

import android.app.Application;
import android.graphics.Bitmap;

import com.talrabex.price.data.AportData;
import com.talrabex.price.service.ServiceHelper;
import com.facebook.model.GraphUser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AportApplication extends Application {

	private boolean askedAlready;
	private List<GraphUser> selectedUsers;

	// <editor-fold defaultstate="collapsed"
	// desc="IMAGE OPTIONS FOR UNIVERSAL IMAGE LOADER">
	public static final int DISC_CASH_SIZE_BYTE = 5242880;
	/**
	 * Index values for DISPLAY_IMAGE_OPTIONS: 0 selects the unload_bg placeholder set, 1 the
	 * person-icon set.
	 */
	public static int IMAGE_LOADER_DISPLAY_OPTIONS_0 = 0;
	public static int IMAGE_LOADER_DISPLAY_OPTIONS_1 = 1;
	/**
	 * Each set shows its placeholder for an empty URI or a failed load, clears the view before
	 * loading, caches on disc, decodes as RGB_565 and fades in over 300 ms.
	 */
	private final DisplayImageOptions[] imageOptions = new DisplayImageOptions[] {
			new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.unload_bg)
					.showImageOnFail(R.drawable.unload_bg).resetViewBeforeLoading(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build(),
			new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_action_person_grey)
					.showImageOnFail(R.drawable.ic_action_person_grey)
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build() };

	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<GraphUser> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	/**
	 * The index is not bounds-checked, so only 0 and 1 are valid and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public DisplayImageOptions DISPLAY_IMAGE_OPTIONS(int i) {
		return this.imageOptions[i];
	}

	// </editor-fold>

	public AportData getData() {
		return data;
	}

	private static AportApplication instance;

	private AportData data;
	private ServiceHelper service;

	public ServiceHelper getService() {

		return service;
	}

	public boolean isAskedAlready() {
		return askedAlready;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The loader must be initialised before any image request. It uses set 0 as the default,
		// names disc files by MD5, caps the disc cache at 5242880 (5 × 1024 × 1024) bytes and runs
		// the newest queued task first.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new LruMemoryCache(2 * 1024))
						.memoryCacheSize(2 * 1024)
						.discCacheExtraOptions(480, 800,
								null)
						.defaultDisplayImageOptions(
								this.imageOptions[IMAGE_LOADER_DISPLAY_OPTIONS_0])
						.discCacheSize(DISC_CASH_SIZE_BYTE)
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO).build());

		this.data = new AportData(getApplicationContext());

		// The instance is published only after data exists, so callers of getInstance find getData
		// populated.
		instance = this;
		service = new ServiceHelper(this);
	}

	public void setAskedAlready(boolean askedAlready) {
		this.askedAlready = askedAlready;
	}

	public void setService(ServiceHelper service) {
		this.service = service;
	}

	public static AportApplication getInstance() {
		return instance;
	}

}
