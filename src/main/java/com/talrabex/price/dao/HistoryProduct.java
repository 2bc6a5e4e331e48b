/*
 * Plain mutable record of a product entry in a history list. It stores a barcode, column and model
 * ids, a date held as a long, a picture URL, producer and record names, a flag and a version
 * number. It has no logic beyond getters and setters. The flag is the one irregular pair: it is
 * read by isEqualityOnlyDate but written by setRecordOnlyDate.
 */
package com.talrabex.price.dao;

public class HistoryProduct
{
    private String barcode;
    private long columnID;
    /**
     * Held as a raw long; this class applies no unit or conversion to it.
     */
    private long date;
    private int modelID;
    private String pictureUrl;
    private String producerName;
    private String recordName;
    private boolean recordOnlyDate;
    private int version;

    public String getBarcode()
    {
        return barcode;
    }

    public long getColumnID()
    {
        return columnID;
    }

    public long getDate()
    {
        return date;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public String getProducerName()
    {
        return producerName;
    }

    public String getRecordName()
    {
        return recordName;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Reads the recordOnlyDate field. The getter and setter names do not match, so search for both
     * when renaming or mapping this property.
     */
    public boolean isEqualityOnlyDate()
    {
        return recordOnlyDate;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public void setColumnID(long columnID)
    {
        this.columnID = columnID;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setPictureUrl(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    public void setProducerName(String producerName)
    {
        this.producerName = producerName;
    }

    public void setRecordName(String recordName)
    {
        this.recordName = recordName;
    }

    public void setRecordOnlyDate(boolean recordOnlyDate)
    {
        this.recordOnlyDate = recordOnlyDate;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }
}
