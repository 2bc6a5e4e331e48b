/*
 * Holds one liked product as a database row: model ID, name, picture URL, producer, barcode, like
 * count and two timestamps. The @Column annotations tie each field to a column, and the constants
 * give the column names. convertDateToRound keeps an exact time and a day-rounded time side by
 * side. toProductCard and fromProductCard copy the shared product fields to and from a
 * ProductCard, so a card can be saved as a record and rebuilt from it.
 */
package com.talrabex.price.data.models;

import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.sqlite.annotations.Column;

import java.util.Calendar;
import java.util.Date;

public class LikeRecord {

	public static final transient String COLUMN_ID = "_id";

	public static final transient String COLUMN_BARCODE = "barcode";

	public static final transient String COLUMN_DATE = "date";

	public static final transient String COLUMN_MODEL_ID = "modelId";

	public static final transient String COLUMN_NAME = "name";

	public static final transient String COLUMN_PICTURE_URL = "pictureUrl";

	public static final transient String COLUMN_PRODUCER = "producer";

	/**
	 * The like count is stored in the column named "version", which is the same name SearchRecord
	 * and TmpLikeRecord use for their version field.
	 */
	public static final transient String COLUMN_LIKE_COUNT = "version";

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
	 * Holds local midnight of the record's day, while recordRealDate holds the exact time. Records
	 * made on the same day share this value but differ in recordRealDate.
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

	@Column(type = "INTEGER", name = COLUMN_LIKE_COUNT)
	private int recordLikeCount;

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

	public int getRecordLikeCount() {
		return recordLikeCount;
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

	public void setRecordLikeCount(int likeCount) {
		this.recordLikeCount = likeCount;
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
	 * Takes the current system time and sets both timestamps through convertDateToRound.
	 */
	public void setRecordDateNow() {
		convertDateToRound(System.currentTimeMillis());
	}

	/**
	 * Stores the given time unchanged as the real date, then uses a Calendar in the default time
	 * zone to zero the hour, minute, second and millisecond. For example, 14:37:05.250 on some day
	 * gives that day's 00:00:00.000 in recordDate. Because the rounding is in the default zone,
	 * the same instant can round to a different day on a device set to another zone.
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
	 * Changes only the exact time; recordDate is not recomputed, so the two can fall out of step
	 * unless convertDateToRound is used.
	 */
	public void setRecordDay(long date) {
		this.recordRealDate = date;
	}

	/**
	 * Return a ProductCard object using parameters stored in this record
	 */
	public ProductCard toProductCard() {
		// Copies the like count, picture URL, model ID, name and producer. The barcode, the id and
		// both dates are not carried over to the card.
		ProductCard pc = new ProductCard();
		pc.getStatistic().likes = this.recordLikeCount;
		pc.setImageURL(this.recordPictureUrl);
		pc.setModelID(this.recordModelId);
		pc.setModelName(this.recordName);
		pc.setProducerName(this.recordProducer);
		return pc;
	}

	/**
	 * Stamps the new record with the current time. Its id stays 0 and its barcode stays null,
	 * because the card supplies neither.
	 */
	public static LikeRecord fromProductCard(ProductCard productCard) {
		LikeRecord record = new LikeRecord();

		record.setRecordDateNow();

		record.setRecordModelId(productCard.getModelID());
		record.setRecordName(productCard.getModelName());
		record.setRecordPictureUrl(productCard.getImageURL());
		record.setRecordProducer(productCard.getProducerName());
		record.setRecordLikeCount(productCard.getStatistic().likes);

		return record;
	}

}
