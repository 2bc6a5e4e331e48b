/*
 * Holds the app's shared in-memory data: product cards, categories, contact lists and two event
 * sets, plus three record stores that all point at one database file. The constructor opens the
 * stores, starts the page counter and creates empty event sets. setStatistic changes like counts
 * on cards already loaded into bestTapeProduct. Every field is public and mutable, so callers
 * read, fill and replace them directly, with no locking.
 */
package com.talrabex.price.data;

import android.content.Context;

import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.Category;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.LikeDataBaseRecords;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dao.SearchDataBaseRecords;
import com.talrabex.price.dao.TmpLikeDataBaseRecords;
import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.data.models.TmpLikeRecord;
import com.talrabex.price.util.sqlite.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AportData {

	/**
	 * Set to 1 by the constructor rather than left at the int default of 0.
	 */
	public int numberPageDataBestTapeProduct;

	public List<ProductCard> bestTapeProduct = new ArrayList<ProductCard>();

	public List<Category> categories = new ArrayList<Category>();

	public List<Contact> socialNetworkFriends = new ArrayList<Contact>();

	public List<Contact> contactAdressBook = new ArrayList<Contact>();

	public SearchDataBaseRecords recordDataBase;

	public LikeDataBaseRecords likeDataBase;

	public TmpLikeDataBaseRecords tmpLikeDataBase;
	
	public List<Contact> contactBirthdayAdressBook = new ArrayList<Contact>();

	public HashSet<AportEvent> allEvents;

	public HashSet<AportEvent> userEvents;

	public AportData(Context context) {
		// All three stores get a path built from the same context and the same "aport.db" name, so
		// they share one database file.
		recordDataBase = new SearchDataBaseRecords(SearchRecord.class,
				DatabaseUtil.getFullDatabasePath(context, "aport.db"));
		likeDataBase = new LikeDataBaseRecords(LikeRecord.class,
				DatabaseUtil.getFullDatabasePath(context, "aport.db"));
		tmpLikeDataBase = new TmpLikeDataBaseRecords(TmpLikeRecord.class,
				DatabaseUtil.getFullDatabasePath(context, "aport.db"));

		numberPageDataBestTapeProduct = 1;

		// Creating both sets here means callers find empty sets rather than null.
		allEvents = new HashSet<AportEvent>();
		userEvents = new HashSet<AportEvent>();
	}
	
	/**
	 * Search for a model real and put the number of like to the model
	 * 
	 * @param modelID
	 * @param mumberOfLike
	 */
	public void setStatistic(int modelID, int mumberOfLike) {
		// The loop scans the whole list and does not stop at the first match, so every card with
		// this model ID gets the new count. For example, two cards with model 42 and
		// setStatistic(42, 7) both end with 7 likes. If no card matches, nothing changes.
		for (ProductCard productCard : bestTapeProduct) {
			if (productCard.getModelID() == modelID) {
				ProductCard.Statistic statistic = productCard.getStatistic();
				statistic.likes = mumberOfLike;
				productCard.setStatistic(statistic);
			}
		}
	}

}
