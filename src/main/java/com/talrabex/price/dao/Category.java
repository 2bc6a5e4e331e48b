/*
 * Holds one catalog category as a plain bean whose fields are set one at a time; children nest
 * further categories, and level and order can be set but not read back here.
 */
package com.talrabex.price.dao;

public class Category {
	private int categoryID;
	private String name;
	private boolean filters;
	/**
	 * Read by CatalogAdapter, which hides a row's arrow when the category is a leaf.
	 */
	private boolean leaf;
	private int level;
	private int order;
	/**
	 * Starts as an empty array rather than null, so children of a category never given any can be
	 * looped over at once.
	 */
	private Category[] children = new Category[0];

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFilters() {
		return filters;
	}

	public void setFilters(boolean filters) {
		this.filters = filters;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Category[] getChildren() {
		return children;
	}

	public void setChildren(Category[] children) {
		this.children = children;
	}
}
