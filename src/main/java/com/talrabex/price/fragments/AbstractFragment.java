/*
 * Base class for the main activity's fragments. The layout is inflated from a resource id each
 * subclass supplies. onCreate caches the host activity and the application's service helper, and
 * decides once whether this subclass is one that watches connectivity. A connectivity receiver is
 * registered in onResume and unregistered in onPause. The activity's selected menu item is saved
 * on resume and put back on destroy, so a subclass that sets its own item after calling
 * super.onResume leaves the earlier choice restorable.
 */
package com.talrabex.price.fragments;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.talrabex.price.AportApplication;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.receiver.ConnectionStatusInternetReceiver;
import com.talrabex.price.service.ServiceHelper;
import com.talrabex.price.util.ConnectivityAction;
import com.huewu.pla.lib.internal.PLA_AdapterView;

public abstract class AbstractFragment extends SherlockFragment implements ConnectivityAction {
	
	/**
	 * These public static strings are the argument-bundle keys that callers use when building
	 * fragments such as EventsFragment.
	 */
	public static String EVENTS_BACKSTACK = "EVENTS_BACKSTACK";
	public static String EVENT = "EVENT";

	private AportMainActivity aportMainActivity;
	private ConnectionStatusInternetReceiver connectionInternet;
	protected AportMainActivity.TypeToogleMenuItem prevItem;
	protected boolean isPopStack;
	
	private ServiceHelper service;
	
	/**
	 * Set once in onCreate from isMonitorConnection and read through isInspectConnection.
	 */
	private boolean inspectConnection;
	
	public AportMainActivity getAportActivity() {
		return aportMainActivity;
	}
	
	public ServiceHelper getServiceHelper() {
		return service;
	}
	
	public boolean isInspectConnection(){
		return inspectConnection;
	}
	
	/**
	 * True only for the subclasses listed here, so a new fragment that should be treated as
	 * monitoring must be added to this chain.
	 */
	private boolean isMonitorConnection(){
		return this instanceof TapeProductFragment || 
				this instanceof CatalogFragment ||
				this instanceof CalendarFragment ||
				this instanceof EventsFragment ||
				this instanceof CardProductFragment ||
				this instanceof SubCatalogFragment ||
				this instanceof HistoryNoneFragment ||
				this instanceof SearchFragment ||
				this instanceof ScannerFragment ||
				this instanceof FilterFragment||
				this instanceof ResultGiftIdeasFragment ||
				this instanceof ResultFilterFragment ||
				this instanceof WebViewFragment||
				this instanceof CommentFragment ||
				this instanceof ProfileUserFragment ||
				this instanceof GiftIdeasFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inspectConnection = isMonitorConnection();
		connectionInternet = new ConnectionStatusInternetReceiver(this);
		// The host must be an AportMainActivity, otherwise this cast throws a ClassCastException.
		aportMainActivity = (AportMainActivity) getSherlockActivity();
		service = AportApplication.getInstance().getService();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by an earlier fragment. A subclass that overrides this without calling
		// super skips the clearing.
		if(menu != null && menu.size()>0){
			menu.clear();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(getLayoutFragmentResources(), container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is only ever unregistered after
		// it was registered.
		getSherlockActivity().unregisterReceiver(connectionInternet);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		if(getAportActivity() != null){
			// Captured before the subclass's onResume sets its own item, because subclasses call
			// super first.
			prevItem = getAportActivity().getTypeToogleMenuItem();
			
		}
		
		IntentFilter filters = new IntentFilter();
		filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		getSherlockActivity().registerReceiver(connectionInternet, filters);
	}

	public abstract int getLayoutFragmentResources();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The saved item is restored once and then cleared, so it is never restored a second time.
		if(prevItem != null && getAportActivity() != null){
			getAportActivity().setTypeToogleMenuItem(prevItem);
			prevItem = null;
		}
	}

	/**
	 * Walks the view tree depth first. It detaches background drawable callbacks, clears the
	 * bitmaps of ImageView children, and removes child views from every ViewGroup except the
	 * adapter view types.
	 */
	private void unbindDrawables(View view)
	{
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View child =  ((ViewGroup) view).getChildAt(i);
				unbindDrawables(child);
				if(child instanceof ImageView){
					((ImageView)child).setImageBitmap(null);
				}
			}
			// adapter views do not support removeAllViews()
			if (!(view instanceof AdapterView) && !(view instanceof PLA_AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
