/*
 * Declares the app's data operations as fire-and-forget calls: every method returns void and
 * delivers its result or error to the AcquireResponceCallback it receives. AportService implements
 * it by forwarding each call straight to its RESTClient. ServiceHelper implements it by queueing
 * each call to run later on its worker thread against the bound AportService. Callers can
 * therefore hold either implementation through this type without changing their call sites.
 */
package com.talrabex.price.service;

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

import java.util.List;

public interface ServiceMethod {

	public void getAportUserInformation(
			AcquireResponceCallback<AportUser> callback);

	public void getBarcodeCommodityCard(
			AcquireResponceCallback<CommodityCard> callback);

	public void getBestTapeCards(
			AcquireResponceCallback<List<ProductCard>> callback);

	public void getCatalogCards(
			AcquireResponceCallback<List<ProductCard>> callback);

	public void getCategories(AcquireResponceCallback<List<Category>> callback);

	/**
	 * count and page are forwarded unchanged by both implementations; their meaning and range are
	 * left to the REST layer.
	 */
	public void getCommentCards(
			AcquireResponceCallback<List<CommentModel>> callback, int count, int page);

	public void getCommodityCard(
			AcquireResponceCallback<CommodityCard> callback);

	public void getFilterCards(
			AcquireResponceCallback<List<ProductCard>> callback);

	public void getFiltersCategory(
			AcquireResponceCallback<FilterCategory> callback);

	public void getFiltersGiftIdeas(
			AcquireResponceCallback<FilterGiftIdeas> callback);

	public void getGiftCards(AcquireResponceCallback<List<ProductCard>> callback);

	public void getProposesModel(
			AcquireResponceCallback<List<ProposesModel>> callback, int count, int page);
	
	public void getProposesPartyModel(	
			AcquireResponceCallback<List<ProposesPartyModel>> callback);
	

	public void getSearchCommodityCards(
			AcquireResponceCallback<List<SearchCommodityCard>> callback);

	public void getSimilarCards(
			AcquireResponceCallback<List<ProductCard>> callback);

	public void getSocialNetworks(
			AcquireResponceCallback<List<SocialNetworks>> callback);

	public void requestComment(AcquireResponceCallback<Object> callback);

	public void requestExchangeToken(AportUser user,
			AcquireResponceCallback<AportUser> callback);

	/**
	 * like is a plain int that neither implementation validates; the callback's Integer is the
	 * request's result.
	 */
	public void requestLikes(int productCardId, int like,
			AcquireResponceCallback<Integer> callback);

	/**
	 * ServiceHelper keeps only a reference to the list until its task runs, so changes made to the
	 * list before then are seen by the request.
	 */
	public void syncLikes(List<Integer> likes,
			AcquireResponceCallback<Integer> callback);

	public void getUserLikes(String user, int page,
			AcquireResponceCallback<List<ProductCard>> callback);

	public void importUserContacts(String source, 
			AcquireResponceCallback<List<Contact>> callback);
	
	/**
	 * The event calls take the page first and the callback last, unlike getCommentCards and
	 * getProposesModel, which put the callback first.
	 */
	public void getAllEvent(int page, AcquireResponceCallback<List<AportEvent>> callback);
	
	public void getMyEvent(int page, AcquireResponceCallback<List<AportEvent>> callback);
	
	public void addEvent(AportEvent event, AcquireResponceCallback<AportEvent> callback);
	
	public void modifyEvent(AportEvent event, AcquireResponceCallback<AportEvent> callback);
	
	public void deleteEvent(AportEvent event, AcquireResponceCallback<AportEvent> callback);

	public void initPushes(AcquireResponceCallback<Integer> callback);
}
