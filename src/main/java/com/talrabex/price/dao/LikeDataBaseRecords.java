/*
 * Stores the user's liked products in a SQLite table through the SQLiteAportDAO base, matching
 * rows by the modelId column. It turns stored LikeRecord rows into ProductCard objects and lists
 * the distinct liked model ids. Its toggle and upsert writes are built on the base class's
 * deleteWhere, update and create. Every call runs on the caller's thread.
 */
package com.talrabex.price.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.sqlite.SQLiteAportDAO;
import com.talrabex.price.util.sqlite.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class LikeDataBaseRecords extends SQLiteAportDAO<LikeRecord>
{
    protected static final int MAX_ROWS = 100;

    public LikeDataBaseRecords(Class<LikeRecord> tClass, Context context, String assetsDatabaseName) {
        super(tClass, context, assetsDatabaseName);
    }

    public LikeDataBaseRecords(Class<LikeRecord> tClass, String databasePath) {
        super(tClass, databasePath);
    }

    public LikeDataBaseRecords(Class<LikeRecord> tClass, Context context) {
        super(tClass, context);
    }


    /**
     * Reads every record via readAllAsc and converts each with toProductCard, keeping that order;
     * an empty table gives an empty list.
     */
    public List<ProductCard> getProductCardForLike() {
        List<ProductCard> likeProductCard = new ArrayList<ProductCard>();
        List<LikeRecord> likeList = readAllAsc();
        for (LikeRecord like : likeList) {
            likeProductCard.add(like.toProductCard());
        }
        return likeProductCard;
    }

    public List<Integer> getLikeIdList() {
        SQLiteDatabase db = getDatabase();
        List<Integer> likeIdList = new ArrayList<Integer>();
        String table = DatabaseUtil.getTableName(LikeRecord.class);
        String[] columns = new String[]{"modelId"};
        // The leading true makes this a SELECT DISTINCT, so a model id stored in several rows
        // appears once in the result.
        Cursor cursor = db.query(true, table, columns,
                null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Looks up the column index by name on each row; an empty table leaves the list empty.
            int id = cursor.getInt(cursor.getColumnIndex("modelId"));
            likeIdList.add(id);
        }
        cursor.close();
        return likeIdList;
    }

    public long deleteLike(final LikeRecord record) {
            return deleteWhere("modelId",  String.valueOf(record.getRecordModelId()));
    }

    /**
     * Works as a toggle: if deleting rows with this model id reports more than 0, the like is
     * removed; otherwise the record is created. Calling it twice with the same model id therefore
     * ends with no row.
     */
    public void insertLikeOrDelete(final LikeRecord recordToInsert) {
        if(deleteLike(recordToInsert) <= 0) {
            create(recordToInsert);
        }
    }


    public void insertOrUpdate(final LikeRecord recordToInsert) {

        // Passes modelId and name with the record's values to the base update; when that returns 0
        // or less, the record is created instead.
        if(update("modelId", String.valueOf(recordToInsert.getRecordModelId()), "name", recordToInsert.getRecordName(), recordToInsert) <= 0)
            create(recordToInsert);
    }


}
