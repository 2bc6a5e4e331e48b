package com.talrabex.price.sidebar;

/**
 * One entry of the side bar: a titled item with text and icon, or a separator (NONE_ITEMS, built
 * with -1 for text, icon and id).
 */
public class SideBarItem {

	public enum SideBarType {
		TITLE_ITEMS, NONE_ITEMS
	}

	private final int resourceTextID;
	private final int resourceImageID;
	private final SideBarType typeItems;
	private final int id;

	public SideBarItem(int resourceTextID, int resourceImageID, SideBarType typeItems, int id) {
		this.resourceTextID = resourceTextID;
		this.resourceImageID = resourceImageID;
		this.typeItems = typeItems;
		this.id = id;
	}

	public SideBarType getTypeItems() {
		return typeItems;
	}

	public int getResourceTextID() {
		return resourceTextID;
	}

	public int getResourceImageID() {
		return resourceImageID;
	}

	public int getId() {
		return id;
	}
}
