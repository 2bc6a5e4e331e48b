/*
 * Keeps a separate table of TmpLikeRecord likes, matched by modelId, through SQLiteAportDAO. It
 * writes with the base replace keyed on modelId and lists the distinct model ids stored. It
 * deletes by the model id of either a LikeRecord or a TmpLikeRecord.
 */
package com.talrabex.price.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.TmpLikeRecord;
import com.talrabex.price.sqlite.SQLiteAportDAO;
import com.talrabex.price.util.sqlite.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class TmpLikeDataBaseRecords extends SQLiteAportDAO<TmpLikeRecord>
{
    protected static final int MAX_ROWS = 100;

    public TmpLikeDataBaseRecords(Class<TmpLikeRecord> tClass, Context context) {
        super(tClass, context);
    }

     public TmpLikeDataBaseRecords(Class<TmpLikeRecord> tClass, Context context, String assetsDatabaseName) {
        super(tClass, context, assetsDatabaseName);
    }

     public TmpLikeDataBaseRecords(Class<TmpLikeRecord> tClass, String localDatabasePath) {
        super(tClass, localDatabasePath);

    }

    /**
     * Takes a LikeRecord but deletes from this class's table, matching rows by that record's model
     * id, and returns the deleteWhere result.
     */
    public long deleteLike(final LikeRecord record) {
        return deleteWhere("modelId",  String.valueOf(record.getRecordModelId()));
    }


    /**
     * Delegates to the base replace keyed on modelId, so unlike insertLikeOrDelete in
     * LikeDataBaseRecords it never removes a like.
     */
    public void insertOrUpdate(final TmpLikeRecord recordToInsert) {
        replace("modelId", recordToInsert);
    }

    public List<Integer> getLikeIdList() {
        SQLiteDatabase db = getDatabase();
        List<Integer> likeIdList = new ArrayList<Integer>();
        String table = DatabaseUtil.getTableName(TmpLikeRecord.class);
        String[] columns = new String[]{"modelId"};
        // DISTINCT query on this class's table, so each model id appears once and an empty table
        // yields an empty list.
        Cursor cursor = db.query(true, table, columns,
                                null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("modelId"));
            likeIdList.add(id);
        }
        cursor.close();
        return likeIdList;
    }

    /**
     * The deleteLike overload is chosen at compile time by argument type; both versions match rows
     * on modelId.
     */
    public long deleteLike(final TmpLikeRecord record) {
        return deleteWhere("modelId",  String.valueOf(record.getRecordModelId()));
    }
}
