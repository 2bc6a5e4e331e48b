/*
 * Keeps the search history in a SQLite table via SQLiteAportDAO, grouped by a date key. One cursor
 * lists the distinct dates newest first, and another lists one date's records by realDate, newest
 * first. New searches are written on a background thread. Each write drops at most one oldest row
 * when the table holds MAX_ROWS or more, then updates a matching record or creates it.
 */
package com.talrabex.price.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.sqlite.SQLiteAportDAO;
import com.talrabex.price.util.sqlite.DatabaseUtil;

public class SearchDataBaseRecords extends SQLiteAportDAO<SearchRecord> {
	protected static final int MAX_ROWS = 100;

	
	public SearchDataBaseRecords(Class<SearchRecord> tClass, Context context, String assetsDatabaseName)
	{
		super(tClass, context, assetsDatabaseName);
	}
	
	public SearchDataBaseRecords(Class<SearchRecord> tClass, String databasePath)
	{
		super(tClass, databasePath);
	}
	
	public SearchDataBaseRecords(Class<SearchRecord> tClass, Context context)
	{
		super(tClass, context);
	}

	/**
	 * Returns an open cursor over distinct date values, newest first; the caller must close it.
	 */
	@Override
	public Cursor getCursorForAdapter() {
		SQLiteDatabase db = getDatabase();

		String table = DatabaseUtil.getTableName(SearchRecord.class);
		String[] columns = new String[] { "date" };
		return db
				.query(true, table, columns, null, null, null, null, "date DESC", null);
	}
	
	/**
	 * Selects full rows whose date equals the given key, bound as a string argument, ordered by
	 * realDate newest first; the caller closes the cursor.
	 */
	public Cursor getChildrenCursor(long date)
	{
		SQLiteDatabase db = getDatabase();
		
		String table = DatabaseUtil.getTableName(SearchRecord.class);
		String[] columns = getColumns();
		return db
		          .query(table,
		              columns,
		              "date=?",
		              new String[] { String.valueOf(date)},
		              null, null, 
		              "realDate DESC");
	}
	
	/**
	 * Returns at once while the work runs on a new thread. A read right after this call may not
	 * see the record yet, and two quick calls may run at the same time.
	 */
	public void insertSearchOrUpdate(final SearchRecord recordToInsert) {
		
		Thread t = new Thread() {
			@Override
			public void run() {

				// Drop the oldest record once the history is full
				Cursor cursor = selectCursorAscFromTable();
				// Removes one row per call. With 100 rows the table drops to 99, and a following
				// create brings it back to 100.
				if (cursor.getCount() >= MAX_ROWS) {
					cursor.moveToFirst();
					delete(cursor);

				}

				cursor.close();

				// Update matched on barcode and modelId; a result of 0 or less means no row
				// matched, so a new row is created.
				if (update("barcode",
						recordToInsert.getRecordBarcode(),
						"modelId",
						String.valueOf(recordToInsert.getRecordModelId()),
						recordToInsert) <= 0) {
					create(recordToInsert);
				}
			}
		};
		t.start();
	}

	public void insertOrUpdate() {
	}

}
