/*
 * A bean for a partner-site offer whose fields are set one at a time. Its currency is an inner
 * object, and the image URL and offer count can be set but not read back here.
 */
package com.talrabex.price.dao;

/**
 * An offer from a partner site: the lowest price there and the number of its offers.
 */
public class ProposesPartyModel {
	private String title;
	private String url;
	private String description;
	/**
	 * A float, so a price such as 19.99 is held only approximately.
	 */
	private float minPrice;
	private String imageUrl;
	/**
	 * Stays 0 until setCountProposes is called.
	 */
	private int countProposes;
	private Currency currency;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCountProposes(int countProposes) {
		this.countProposes = countProposes;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/**
	 * Has the same fields as ProposesModel.Currency but is a separate type, so one cannot be set
	 * on the other model; it also needs an enclosing instance, as in offer.new Currency().
	 */
	public class Currency {
		private String currencyCode;
		private String currencyName;
		private String currencyNameShortcut;

		public String getCurrencyCode() {
			return currencyCode;
		}

		public String getCurrencyName() {
			return currencyName;
		}

		public String getCurrencyNameShortcut() {
			return currencyNameShortcut;
		}

		public void setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
		}

		public void setCurrencyName(String currencyName) {
			this.currencyName = currencyName;
		}

		public void setCurrencyNameShortcut(String currencyNameShortcut) {
			this.currencyNameShortcut = currencyNameShortcut;
		}
	}
}
