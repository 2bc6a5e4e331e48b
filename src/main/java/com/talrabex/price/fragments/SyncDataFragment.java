/*
 * Base fragment with no layout of its own that keeps likes in step with the server and lets
 * subclasses refresh when like counts change. While resumed it listens for
 * BROADCAST_LIKES_COUNT_CHANGED and calls refreshUi. When the connection comes up it first starts
 * pushing pending likes and then calls actionAvailableInternet. The empty hook methods are there
 * for subclasses to override.
 */
package com.talrabex.price.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.talrabex.price.AportApplication;
import com.talrabex.price.service.AcquireResponceCallback;

public class SyncDataFragment extends AbstractFragment {

	public static final String BROADCAST_LIKES_COUNT_CHANGED = "com.talrabex.price.BROADCAST_LIKES_COUNT_CHANGED";
	public static final String BROADCAST_FRAGMENT_NAME_EXTRA = "com.talrabex.price.BROADCAST_FRAGMENT_NAME_EXTRA";
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String fragmentName = intent.getStringExtra(BROADCAST_FRAGMENT_NAME_EXTRA);
			// A broadcast without a sender name triggers a refresh, as does any whose name differs
			// from this fragment's class name.
			if(TextUtils.isEmpty(fragmentName) || !fragmentName.equals(SyncDataFragment.this.getClass().getName())) {
				refreshUi();
			}
		}
	};
	
	@Override
	public int getLayoutFragmentResources() {
		return -1;
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		
		if(conn){
			syncData();
			actionAvailableInternet();
		}else{
			actionNotAvailableInternet();
		}
	}
	
	/**
	 * Sends the pending likes through the activity's SyncDataManager. On success they are cleared
	 * from tmpLikeDataBase; on error the same callback goes back to the manager for a possible
	 * delayed retry. When no likes are pending nothing is sent and neither callback runs.
	 */
	public void syncData() {
		getAportActivity().getSyncManager().syncLikesOperation(new AcquireResponceCallback<Integer>() {
			
			@Override
			public void onSucceed(Integer result) {
				processAfterSyncData();
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				getAportActivity().getSyncManager().resendTransaction(errorCode, this);
			}
		});
	}
	
	protected void actionAvailableInternet(){
		
	}
	
	protected void actionNotAvailableInternet(){
		
	}
	
	public void processAfterSyncData() {
		AportApplication.getInstance().getData().tmpLikeDataBase.deleteAll();
	}
	
	public void refreshUi() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getSherlockActivity().unregisterReceiver(receiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filters = new IntentFilter();
		filters.addAction(BROADCAST_LIKES_COUNT_CHANGED);
		getSherlockActivity().registerReceiver(receiver, filters);
	}
}
