/*
 * Builds the side bar entries for the main menu, choosing between two fixed layouts by comparing
 * the current_iteration string resource with iteration2. Each entry pairs a label and an icon
 * resource with one of the UNIQUE_ID constants, which getUniqueID reads back from the item to tell
 * which entry it is. In both layouts the entries form a first block, a separator and a second
 * block.
 */
package com.talrabex.price.menu;

import android.content.Context;

import com.talrabex.price.R;
import com.talrabex.price.sidebar.SideBarItem;

import java.util.ArrayList;
import java.util.List;

public class MainMenuHelper {

	/**
	 * These values must stay distinct because getUniqueID returns them to tell items apart; the
	 * separator uses -1 instead.
	 */
	public static final int UNIQUE_ID_ABOUT_APPLICATION_FRAGMENT = 0;
	public static final int UNIQUE_ID_CALENDAR_FRAGMENT = 1;
	public static final int UNIQUE_ID_ADD_EVENT_FRAGMENT = 2;
	public static final int UNIQUE_ID_GIFT_FRAGMENT = 3;
	public static final int UNIQUE_ID_CATALOG_FRAGMENT = 4;
	public static final int UNIQUE_ID_RATE_APPLICATION_FRAGMENT = 5;
	public static final int UNIQUE_ID_SCANNER_FRAGMENT = 6;
	public static final int UNIQUE_ID_SEARCH_FRAGMENT = 7;
	public static final int UNIQUE_ID_TAPE_PRODUCT_FRAGMENT = 8;
	public static final int UNIQUE_ID_LOGOUT = 9;

	/**
	 * Returns a new list on each call, so the caller may change it freely.
	 */
	public List<SideBarItem> getMenuItems(Context context, boolean isUserLogined) {
		List<SideBarItem> mainMenuItems = new ArrayList<SideBarItem>();

		// Iteration2 layout: tape, gifts, search, scanner and catalog, then a separator, rate and
		// about, which makes 8 entries; isUserLogined is not consulted in this branch.
		if (context.getString(R.string.current_iteration).equals(context.getString(R.string.iteration2))) {
			// First block
			SideBarItem sideBarItem = new SideBarItem(
					R.string.side_bar_item_tape_product,
					R.drawable.icon_lenta,
					SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_TAPE_PRODUCT_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			sideBarItem = new SideBarItem(R.string.side_bar_item_gift_ideas,
					R.drawable.icon_gift, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_GIFT_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			sideBarItem = new SideBarItem(R.string.side_bar_item_search,
					R.drawable.icon_search, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_SEARCH_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			sideBarItem = new SideBarItem(R.string.side_bar_item_scanner,
					R.drawable.icon_skaner, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_SCANNER_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			sideBarItem = new SideBarItem(R.string.side_bar_item_catalog,
					R.drawable.icon_catalog, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_CATALOG_FRAGMENT);
			mainMenuItems.add(sideBarItem);


			// First separator
			sideBarItem = new SideBarItem(-1, -1, SideBarItem.SideBarType.NONE_ITEMS,
					-1);
			mainMenuItems.add(sideBarItem);

			// Second block

			sideBarItem = new SideBarItem(R.string.side_bar_item_rate,
					R.drawable.icon_like, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_RATE_APPLICATION_FRAGMENT);
			mainMenuItems.add(sideBarItem);

			sideBarItem = new SideBarItem(R.string.side_bar_item_about,
					R.drawable.icon_about, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_ABOUT_APPLICATION_FRAGMENT);
			mainMenuItems.add(sideBarItem);


		}
		else {
			// First block
			SideBarItem sideBarItem = new SideBarItem(
					R.string.side_bar_item_tape_product,
					R.drawable.icon_lenta,
					SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_TAPE_PRODUCT_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			sideBarItem = new SideBarItem(R.string.side_bar_item_catalog,
					R.drawable.icon_catalog, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_CATALOG_FRAGMENT);
			mainMenuItems.add(sideBarItem);

			sideBarItem = new SideBarItem(R.string.side_bar_item_search,
					R.drawable.icon_search, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_SEARCH_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			sideBarItem = new SideBarItem(R.string.side_bar_item_gift_ideas,
					R.drawable.icon_gift, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_GIFT_FRAGMENT);
			mainMenuItems.add(sideBarItem);


			// First separator
			sideBarItem = new SideBarItem(-1, -1, SideBarItem.SideBarType.NONE_ITEMS,
					-1);
			mainMenuItems.add(sideBarItem);

			// Second block

			sideBarItem = new SideBarItem(R.string.side_bar_item_rate,
					R.drawable.icon_like, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_RATE_APPLICATION_FRAGMENT);
			mainMenuItems.add(sideBarItem);

			sideBarItem = new SideBarItem(R.string.side_bar_item_about,
					R.drawable.icon_about, SideBarItem.SideBarType.TITLE_ITEMS,
					UNIQUE_ID_ABOUT_APPLICATION_FRAGMENT);
			mainMenuItems.add(sideBarItem);
			// Logout is appended last, after about, and only in this layout.
			if (isUserLogined) {
				sideBarItem = new SideBarItem(R.string.side_bar_item_logout,
						R.drawable.icon_exit, SideBarItem.SideBarType.TITLE_ITEMS,
						UNIQUE_ID_LOGOUT);
				mainMenuItems.add(sideBarItem);
			}
		}
		return mainMenuItems;
	}
	/**
	 * The context argument is not used; the result is whatever id the item was built with, for
	 * example 7 for the search entry and -1 for a separator.
	 */
	public int getUniqueID(Context context, SideBarItem item){
		return item.getId();
	}
}
