/*
 * Moves likes between the device and the server in both directions. syncLikesOperation sends the
 * ids stored in tmpLikeDataBase and clears them on success, retrying after a delay on one error
 * code. processGetUserLikesInfo downloads the user's likes page by page into likeDataBase and then
 * broadcasts BROADCAST_LIKES_COUNT_CHANGED. That broadcast carries no fragment name, so every
 * resumed SyncDataFragment refreshes.
 */
package com.talrabex.price.fragments;

import android.content.Intent;
import android.os.Handler;

import com.talrabex.price.AportApplication;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.service.AcquireResponceCallback;

import java.util.List;

public class SyncDataManager {
	
	private static final int DELAY_TIME_FOR_RESEND_REQUEST = 5000;
	
	/**
	 * Paging state for the likes download; processGetUserLikesInfo resets it and
	 * getUserLikesCallback advances it.
	 */
	private int loadedCount = 0;
	private int page = 1;
	
	private AcquireResponceCallback<Integer> syncLikesOperation = new AcquireResponceCallback<Integer>() {
		
		@Override
		public void onSucceed(Integer result) {
			// The pending likes were sent; as SyncDataFragment.processAfterSyncData does, they are cleared.
			AportApplication.getInstance().getData().tmpLikeDataBase.deleteAll();
		}
		
		@Override
		public void onError(int errorCode, String errorMessage) {
			resendTransaction(errorCode, this);
		}
	};
	
	private AcquireResponceCallback<List<ProductCard>> getUserLikesCallback = new AcquireResponceCallback<List<ProductCard>>() {
		
		@Override
		public void onSucceed(List<ProductCard> result) {
			
			
			loadedCount += result.size();
			int countLikes = 0;
			page += 1;
			
			for(ProductCard card: result){
				LikeRecord record = LikeRecord.fromProductCard(card);
				AportApplication.getInstance().getData().likeDataBase.insertOrUpdate(record);
			}
			
			AportUser user = AportUser.getCurrent(AportApplication.getInstance());
			
			if(user != null && user.getLikes() != null){
				countLikes = user.getLikes().getCount();
			}
			
			// Fetches another page while the cards loaded so far do not exceed the user's like
			// count and the last page was not empty. Example: with a count of 25 and pages of 20
			// and then 5 cards, it goes on after each page (20, then 25), stops on the empty third
			// page and broadcasts.
			if(user != null && user.getLikes() != null && loadedCount <= countLikes && !result.isEmpty()){
				getUserLikesInfo();
			}else{
				Intent intent = new Intent();
				intent.setAction(SyncDataFragment.BROADCAST_LIKES_COUNT_CHANGED);
				AportApplication.getInstance().sendBroadcast(intent);
			}
		}
		
		@Override
		public void onError(int errorCode, String errorMessage) {
			
		}
	};
	
	public void syncLikesOperation() {
		syncLikesOperation(syncLikesOperation);
	}
	
	public void syncLikesOperation(final AcquireResponceCallback<Integer> callback) {
		
		List<Integer> likes = AportApplication.getInstance().getData().tmpLikeDataBase.getLikeIdList();
		
		if(likes != null && likes.size() > 0){
			AportApplication.getInstance().getService().syncLikes(likes, callback);
		}
		
	};
	
	public void resendTransaction(int errorCode, final AcquireResponceCallback<Integer> callback) {
		// Only error code 202 is retried, with one retry per failure, 5000 ms later on the looper
		// of the thread that calls this. Other errors end the attempt, and the likes stay in
		// tmpLikeDataBase for a later sync.
		if(errorCode == 202) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					syncLikesOperation(callback);
				}
			}, DELAY_TIME_FOR_RESEND_REQUEST);
		}
	}
	
	public void processGetUserLikesInfo() {
		loadedCount = 0;
		page = 1;
		getUserLikesInfo();
	}
	
	private void getUserLikesInfo() {
		AportUser aportUser = AportUser.getCurrent(AportApplication.getInstance());
		if(aportUser != null && aportUser.isTokenValid()) {
			AportApplication.getInstance().getService().getUserLikes(aportUser.getAportId(), page, getUserLikesCallback);
		}
	}
}
