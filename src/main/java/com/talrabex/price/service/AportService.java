/*
 * Android Service that answers the app's data requests by handing each one, with its arguments and
 * callback, to a single RESTClient it creates on construction. Callers reach it through a local
 * binder: onBind returns an AportBinder whose getService gives back this same instance, and
 * ServiceHelper casts the IBinder to that type, so binding works only inside the app's own
 * process. No method returns data itself; each result or error arrives later through the
 * AcquireResponceCallback passed in. Besides the client and the binder, the service keeps no
 * state.
 */
package com.talrabex.price.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talrabex.price.AportApplication;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Category;
import com.talrabex.price.dao.CommentModel;
import com.talrabex.price.dao.CommodityCard;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.FilterCategory;
import com.talrabex.price.dao.FilterGiftIdeas;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dao.ProposesModel;
import com.talrabex.price.dao.ProposesPartyModel;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.rest.RESTClient;

import java.util.List;

public class AportService extends Service implements ServiceMethod {
	/**
	 * Shared by every request. It is built from the application context rather than from the
	 * service, so AportApplication.getInstance() must already be set when the service is
	 * instantiated.
	 */
	private final RESTClient restClient;

	/**
	 * One binder per service instance; every bind receives this same object, whatever its Intent.
	 */
	private final AportBinder binder = new AportBinder();

	public AportService() {
		restClient = new RESTClient(AportApplication.getInstance()
				.getApplicationContext());

	}

	@Override
	public void getAportUserInformation(
			AcquireResponceCallback<AportUser> callback) {
		// Like the other request methods, this returns at once; the callback later receives the
		// user or an error code with a message.
		restClient.requestAportUserInformation(callback);
	}

	@Override
	public void getBarcodeCommodityCard(
			AcquireResponceCallback<CommodityCard> callback) {

		restClient.requestBarcodeCommodityCard(callback);
	}

	@Override
	public void getBestTapeCards(
			AcquireResponceCallback<List<ProductCard>> callback) {

		restClient.requestBestTapeCards(callback);

	}

	@Override
	public void getCatalogCards(
			AcquireResponceCallback<List<ProductCard>> callback) {

		restClient.requestCatalogCards(callback);
	}

	@Override
	public void getCategories(AcquireResponceCallback<List<Category>> callback) {

		restClient.requestCategories(callback);
	}

	@Override
	public void getCommentCards(
			AcquireResponceCallback<List<CommentModel>> callback, int count,
			int page) {

		// count and page go through untouched with no range check here, so any paging rules are
		// whatever RESTClient applies.
		restClient.requestCommentModel(callback, count, page);
	}

	@Override
	public void getCommodityCard(
			AcquireResponceCallback<CommodityCard> callback) {

		restClient.requestCommodityCard(callback);
	}

	@Override
	public void getFilterCards(
			AcquireResponceCallback<List<ProductCard>> callback) {

		restClient.requestFilterCards(callback);
	}

	@Override
	public void getFiltersCategory(
			AcquireResponceCallback<FilterCategory> callback) {

		restClient.requestFiltersCategory(callback);
	}

	@Override
	public void getFiltersGiftIdeas(
			AcquireResponceCallback<FilterGiftIdeas> callback) {

		restClient.requestFiltersGiftIdeas(callback);

	}

	@Override
	public void getGiftCards(AcquireResponceCallback<List<ProductCard>> callback) {

		restClient.requestGiftCards(callback);

	}

	@Override
	public void getProposesModel(
			AcquireResponceCallback<List<ProposesModel>> callback, int count,
			int page) {

		restClient.requestProposesModel(callback, count, page);
	}

	@Override
	public void getProposesPartyModel(AcquireResponceCallback<List<ProposesPartyModel>> callback) {
		
		restClient.requestProposesPartyModel(callback);

	}

	@Override
	public void getSearchCommodityCards(
			AcquireResponceCallback<List<SearchCommodityCard>> callback) {

		restClient.requestSearchCommodityCards(callback);
	}

	@Override
	public void getSimilarCards(
			AcquireResponceCallback<List<ProductCard>> callback) {

		restClient.requestSimilarCards(callback);
	}

	@Override
	public void getSocialNetworks(
			AcquireResponceCallback<List<SocialNetworks>> callback) {
		restClient.requestSocialNetworks(callback);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// The same binder is returned for every Intent, so all clients end up talking to this one
		// instance.
		return binder;
	}

	@Override
	public void requestComment(AcquireResponceCallback<Object> callback) {

		restClient.requestComment(callback);

	}

	@Override
	public void requestExchangeToken(AportUser user,
			AcquireResponceCallback<AportUser> callback) {
		restClient.requestExchangeToken(user, callback);

	}

	@Override
	public void requestLikes(int productCardId, int like,
			AcquireResponceCallback<Integer> callback) {
		// like is passed as a raw int without validation; the callback receives an Integer result.
		restClient.requestLikes(productCardId, like, callback);

	}

	@Override
	public void syncLikes(List<Integer> likes,
			AcquireResponceCallback<Integer> callback) {
		restClient.syncLikes(likes, callback);

	}

	@Override
	public void getUserLikes(String user, int page,
			AcquireResponceCallback<List<ProductCard>> callback) {
		restClient.getUserLikes(user, page, callback);
	}
	
	@Override
	public void importUserContacts(String source, AcquireResponceCallback<List<Contact>> callback) {
	}
	

	@Override
	public void getAllEvent(int page, AcquireResponceCallback<List<AportEvent>> callback) {
		restClient.requestALLEvent(page, callback);
	}

	@Override
	public void getMyEvent(int page, AcquireResponceCallback<List<AportEvent>> callback) {
		restClient.requestMyEvent(page, callback);
	}

	@Override
	public void addEvent(AportEvent event, AcquireResponceCallback<AportEvent> callback) {
		restClient.addEvent(event, callback);
	}

	@Override
	public void modifyEvent(AportEvent event, AcquireResponceCallback<AportEvent> callback) {
		restClient.modifyEvent(event, callback);
	}

	@Override
	public void deleteEvent(AportEvent event, AcquireResponceCallback<AportEvent> callback) {
		restClient.deleteEvent(event, callback);
	}

	@Override
	public void initPushes(AcquireResponceCallback<Integer> callback) {
		restClient.initPushes(callback);
	}

	/**
	 * Holds no data of its own and only exposes the enclosing service, so a client in the same
	 * process calls its methods directly without IPC.
	 */
	public class AportBinder extends Binder {

		public AportService getService() {
			return AportService.this;
		}
	}
}
