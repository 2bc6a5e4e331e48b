/*
 * Describes one product, with fields bound by Gson to names such as model_id and min_price, plus a
 * nested like statistic. Identity rests on modelID alone: equals and hashCode compare only that
 * id. Two cards with the same id are therefore equal in hash sets and maps, whatever their other
 * fields. A modelID of 0 marks the card as a price line.
 */
package com.talrabex.price.dao;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ProductCard {

	/** Id для этого товара */
	@SerializedName("model_id")
	private int modelID;

	/** Название товара */
	@SerializedName("model_name")
	private  String modelName;

	/** Ссылка на изображение товара */
	@SerializedName("image_url")
	private   String imageURL;

	/** Компания, выпустившей данный товар */
	@SerializedName("producer_name")
	private   String producerName;

	/** Описания товара */
	private String description;

	/** Ссылка на полное описание товара */
	@SerializedName("external_url")
	private String externalUrl;

	/** Ссылка на полное описание товара, имеет приоритет над externalUrl */
	@SerializedName("model_url")
	private String modelUrl;

	/**
	 * Минимальная цена на данный товар, но минимум среди всех прайс-листов
	 */
	@SerializedName("min_price")
	private double minPrice;


	/**
	 * Количество предложений прайс-листов с данным товаром
	 */
	@SerializedName("number_of_proposition")
	private int numberOfProposition;

	/**
	 * Created with the object, so getStatistic returns a non-null value unless setStatistic stores
	 * null.
	 */
	private Statistic statistic = new Statistic();

	public int getModelID()
	{
		return modelID;
	}

	public void setModelID(int modelID)
	{
		this.modelID = modelID;
	}

	public String getModelName()
	{
		return modelName;
	}

	public void setModelName(String modelName)
	{
		this.modelName = modelName;
	}

	public String getImageURL()
	{
		return imageURL;
	}

	public void setImageURL(String imageURL)
	{
		this.imageURL = imageURL;
	}

	public String getProducerName() {
		return producerName;
	}



	public void setProducerName(String producerName)
	{
		this.producerName = producerName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Prefers modelUrl when it is non-null and non-empty, and otherwise falls back to externalUrl.
	 * While modelUrl is set, a value given to setExternalUrl is not returned.
	 */
	public String getExternalUrl() {
		return !TextUtils.isEmpty(modelUrl) ? modelUrl : externalUrl;
	}

	public void setExternalUrl(String externalUrl)
	{
		this.externalUrl = externalUrl;
	}

	public void setMinPrice(double minPrice)
	{
		this.minPrice = minPrice;
	}

	public double getMinPrice()
	{
		return this.minPrice;
	}

	public int getNumberOfProposition()
	{
		return numberOfProposition;
	}

	public void setNumberOfProposition(int numberOfProposition)
	{
		this.numberOfProposition = numberOfProposition;
	}
	
	
	private static final int VALUE_ID_PRICE_MODEL = 0;

	/**
	 * True when modelID equals 0, which is also the value of the int field when no id was ever
	 * set.
	 */
	public boolean isPriceLine()
	{
		return modelID == VALUE_ID_PRICE_MODEL;
	}
	
	@Override
	public int hashCode()
	{
		// Hashing the boxed id yields the id itself (modelID 42 hashes to 42), which stays
		// consistent with equals.
		return ((Integer) modelID).hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// A null argument already fails the instanceof test, and a subclass instance with the same
		// id also compares equal.
		return obj != null && (obj instanceof ProductCard) && modelID == ((ProductCard)obj).modelID;
	}

	public Statistic getStatistic() {
		return statistic;
	}

	public void setStatistic(Statistic statistic) {
		this.statistic = statistic;
	}


	/**
	 * Inner class, so an instance needs an enclosing ProductCard; likes is a public mutable field.
	 */
	public class Statistic {
		public int likes;
	}

}
