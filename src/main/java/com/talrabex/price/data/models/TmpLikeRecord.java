/*
 * Holds a liked product as a database row kept apart from LikeRecord. It has the same fields,
 * except that it has a version number where LikeRecord has a like count. The @Column annotations
 * and the column-name constants map it to a table, and convertDateToRound keeps an exact time next
 * to a day-rounded one. toProductCard and fromProductCard move only the descriptive product
 * fields, so no like count passes through this record.
 */
package com.talrabex.price.data.models;

import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.sqlite.annotations.Column;

import java.util.Calendar;
import java.util.Date;

public class TmpLikeRecord {

	public static final transient String COLUMN_ID = "_id";

	public static final transient String COLUMN_BARCODE = "barcode";

	public static final transient String COLUMN_DATE = "date";

	public static final transient String COLUMN_MODEL_ID = "modelId";

	public static final transient String COLUMN_NAME = "name";

	public static final transient String COLUMN_PICTURE_URL = "pictureUrl";

	public static final transient String COLUMN_PRODUCER = "producer";

	public static final transient String COLUMN_VERSION = "version";

	public static final transient String COLUMN_REAL_DATE = "realDate";

	/**
	 * Marked as the auto-incrementing primary key; in a new object it stays 0 until setId is
	 * called.
	 */
	@Column(type = "INTEGER", name = COLUMN_ID, isPrimaryKey = true, isAutoincrement = true)
	private int id;

	@Column(type = "TEXT", name = COLUMN_BARCODE)
	private String recordBarcode;

	/**
	 * Holds local midnight of the record's day, while recordRealDate holds the exact time.
	 */
	@Column(type = "INTEGER", name = COLUMN_DATE)
	private long recordDate;

	@Column(type = "INTEGER", name = COLUMN_REAL_DATE)
	private long recordRealDate;

	@Column(type = "INTEGER", name = COLUMN_MODEL_ID)
	private int recordModelId;

	@Column(type = "TEXT", name = COLUMN_NAME)
	private String recordName;

	@Column(type = "TEXT", name = COLUMN_PICTURE_URL)
	private String recordPictureUrl;

	@Column(type = "TEXT", name = COLUMN_PRODUCER)
	private String recordProducer;

	/**
	 * Stored in the "version" column; neither conversion method reads or writes it, so it stays 0
	 * unless setRecordVersion is called.
	 */
	@Column(type = "INTEGER", name = COLUMN_VERSION)
	private int recordVersion;

	private boolean recordOnlyDate;

	public int getId() {
		return id;
	}

	public String getRecordBarcode() {
		return recordBarcode;
	}

	public long getRecordDate() {
		return recordDate;
	}

	public String getRecordName() {
		return recordName;
	}

	public String getRecordPictureUrl() {
		return recordPictureUrl;
	}

	public String getRecordProducer() {
		return recordProducer;

	}

	public int getRecordVersion() {
		return recordVersion;
	}

	public void setId(int _id) {
		this.id = _id;
	}

	public void setRecordBarcode(String barcode) {
		this.recordBarcode = barcode;
	}

	public void setRecordDate(long _date) {
		this.recordDate = _date;
	}

	public void setRecordName(String name) {
		this.recordName = name;
	}

	public void setRecordPictureUrl(String pictureURL) {
		this.recordPictureUrl = pictureURL;
	}

	public void setRecordProducer(String producer) {
		this.recordProducer = producer;
	}

	public void setRecordVersion(int version) {
		this.recordVersion = version;
	}

	public int getRecordModelId() {
		return recordModelId;
	}

	public void setRecordModelId(int modelId) {
		this.recordModelId = modelId;
	}

	public boolean isRecordOnlyDate() {
		return recordOnlyDate;
	}

	public void setRecordOnlyDate(boolean _isRecordOnlyDate) {
		this.recordOnlyDate = _isRecordOnlyDate;
	}

	/**
	 * Sets both timestamps from the current system time.
	 */
	public void setRecordDateNow() {
		convertDateToRound(System.currentTimeMillis());
	}

	/**
	 * Stores the exact time, then zeroes the hour, minute, second and millisecond with a Calendar
	 * in the default time zone. For example, 23:59:59.999 rounds to 00:00:00.000 of the same local
	 * day, not the next one.
	 */
	public void convertDateToRound(long date) {
		recordRealDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(recordRealDate));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		recordDate = calendar.getTimeInMillis();
	}

	/**
	 * 
	 * @return The exact time of the record, before rounding to the day
	 */
	public long getRecordDay() {
		return recordRealDate;
	}

	/**
	 * Updates only the exact time and leaves recordDate as it was.
	 */
	public void setRecordDay(long date) {
		this.recordRealDate = date;
	}

	/**
	 * Return a ProductCard object using parameters stored in this record
	 */
	public ProductCard toProductCard() {
		// Copies only the picture URL, model ID, name and producer. The card's statistic is left
		// as ProductCard creates it, and the barcode, dates and version are not carried over.
		ProductCard pc = new ProductCard();
		pc.setImageURL(this.recordPictureUrl);
		pc.setModelID(this.recordModelId);
		pc.setModelName(this.recordName);
		pc.setProducerName(this.recordProducer);
		return pc;
	}

	/**
	 * Stamps the record with the current time and copies the four descriptive fields. The id,
	 * barcode and version keep their defaults, which are 0, null and 0.
	 */
	public static TmpLikeRecord fromProductCard(ProductCard productCard) {
		TmpLikeRecord record = new TmpLikeRecord();

		record.setRecordDateNow();

		record.setRecordModelId(productCard.getModelID());
		record.setRecordName(productCard.getModelName());
		record.setRecordPictureUrl(productCard.getImageURL());
		record.setRecordProducer(productCard.getProducerName());

		return record;
	}

}
