/*
 * A bean for one shop offer, with its currency and selling firm as inner objects. Title and
 * description can be set but not read back here.
 */
package com.talrabex.price.dao;

/**
 * One shop offer for a model.
 */
public class ProposesModel {
	private String title;
	private String url;
	private String description;
	/**
	 * Stored as a float, so 19.99 is held as about 19.9899998.
	 */
	private float price;
	private Currency currency;
	private Firm firm;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Firm getFirm() {
		return firm;
	}

	public void setFirm(Firm firm) {
		this.firm = firm;
	}

	/**
	 * An inner, non-static class, so each Currency needs an enclosing offer, as in offer.new
	 * Currency(); it is a separate type from ProposesPartyModel.Currency.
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

	/**
	 * Also an inner class that needs an enclosing offer; firmId can be set but has no getter, so
	 * only firmName can be read back.
	 */
	public class Firm {
		private int firmId;
		private String firmName;

		public void setFirmId(int firmId) {
			this.firmId = firmId;
		}

		public String getFirmName() {
			return firmName;
		}

		public void setFirmName(String firmName) {
			this.firmName = firmName;
		}
	}
}
