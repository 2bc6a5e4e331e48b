/*
 * Holds, per database version, the schema constants and migration helpers in nested classes.
 * VERSION_2 reads rows from the old scan table into SearchRecord objects and appends them to the
 * static list in VERSION_3, and VERSION_3.fillDataTable inserts that list into the SearchRecord
 * table. The shared list is the only state linking the steps. The copy has to run before the
 * version 2 tables are dropped, and the fill after the history table exists. VERSION_4 only names
 * its columns and tables here.
 */
package com.talrabex.price.sqlite.build;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.data.models.TmpLikeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Версии базы данных SQLite
 */
public final class SQLiteDataBaseVersion {

    /**
     * Same value as VERSION_4.DATABASE_VERSION, so the newest nested class describes this version.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "aport.db";

    /**
     * ВЕРСИЯ 4
     */
    public static class VERSION_4 {
        public static final int DATABASE_VERSION = 4;

        public static final String KEY_ID = "_id";
        public static final String KEY_DATE = "date";

        public static final String KEY_PICTURE_URL = "pictureUrl";
        public static final String KEY_BARCODE = "barcode";
        public static final String KEY_NAME = "name";


        /**
         * Table names come from simple class names, so renaming LikeRecord or TmpLikeRecord also
         * renames its table.
         */
        public static final String LIKE_TABLE_NAME = LikeRecord.class.getSimpleName();
        public static final String TMP_LIKE_TABLE_NAME = TmpLikeRecord.class.getSimpleName();

        public static final String KEY_VERSION = "version";

    }

    /**
     * ВЕРСИЯ 3
     */
    public static class VERSION_3 {

        public static final int DATABASE_VERSION = 3;

        public static final String KEY_ID = "_id";
        public static final String KEY_DATE = "date";

        public static final String KEY_PICTURE_URL = "pictureUrl";
        public static final String KEY_BARCODE = "barcode";
        public static final String KEY_NAME = "name";

        /**
         * Named after the SearchRecord class, so renaming that class changes which table is
         * dropped and filled.
         */
        public static final String HISTORY_TABLE_NAME = SearchRecord.class.getSimpleName();
        public static final String KEY_VERSION = "version";

        /**
         * Mutable static buffer shared across versions: VERSION_2.copyDataOldVersion appends to it
         * and fillDataTable reads it. Each copy appends without clearing, so records stay until
         * something removes them.
         */
        public static final List<SearchRecord> LIST_RECORDS_OLD_VERSION_DATA = new ArrayList<>();

        /**
         * IF EXISTS keeps this from failing when the table is absent; unlike the VERSION_2 drop,
         * any SQLiteException propagates to the caller.
         */
        public static void dropAllTable(SQLiteDatabase sqLiteDatabase) {

            final String DROP_HISTORY = String.format("%s %s", "DROP TABLE IF EXISTS", HISTORY_TABLE_NAME);

            sqLiteDatabase.execSQL(DROP_HISTORY);

        }

        public static void copyDataOldVersion(SQLiteDatabase sqLiteDatabase) throws NoSuchMethodException {
        }

        /**
         * Inserts one row per buffered record, in list order. With two records buffered, two
         * inserts run. The return value of insert is not read, so a failed row does not stop the
         * loop.
         */
        public static void fillDataTable(SQLiteDatabase sqLiteDatabase) {

            for (int i = 0; i < LIST_RECORDS_OLD_VERSION_DATA.size(); i++) {
                final SearchRecord searchRecord = LIST_RECORDS_OLD_VERSION_DATA.get(i);

                ContentValues contentValues = new ContentValues();
                contentValues.clear();
                // Only barcode, date, name and picture URL are written; no _id value is put.
                contentValues.put(KEY_BARCODE, searchRecord.getRecordBarcode());
                contentValues.put(KEY_DATE, searchRecord.getRecordDate());
                contentValues.put(KEY_NAME, searchRecord.getRecordName());
                contentValues.put(KEY_PICTURE_URL, searchRecord.getRecordPictureUrl());

                sqLiteDatabase.insert(HISTORY_TABLE_NAME, null, contentValues);
            }
        }
    }

    /**
     * ВЕРСИЯ 2
     */
    public static class VERSION_2 {

        public static final int DATABASE_VERSION = 2;

        public static final String KEY_ID = "_id";
        public static final String KEY_DATE = "date";

        public static final String KEY_PICTURE_URL = "pictureUrl";
        public static final String KEY_BARCODE_FORMAT = "barcodeFormat";
        public static final String KEY_BARCODE = "barcode";
        public static final String KEY_SEARCH_WORD = "searchWord";
        public static final String KEY_PICTURE = "picture";

        public static final String SCAN_TABLE_NAME = "scan";
        public static final String SEARCH_TABLE_NAME = "search";

        public static final String KEY_VERSION = "version";

        /**
         * Both drops share one try, so if dropping search fails, the scan drop is skipped and the
         * error is only logged.
         */
        public static void dropAllTable(SQLiteDatabase sqLiteDatabase) {
            final String DROP_SEARCH = String.format("%s %s", "DROP TABLE IF EXISTS", SEARCH_TABLE_NAME);
            final String DROP_SCAN = String.format("%s %s", "DROP TABLE IF EXISTS", SCAN_TABLE_NAME);

            try {

                sqLiteDatabase.execSQL(DROP_SEARCH);
                sqLiteDatabase.execSQL(DROP_SCAN);
            } catch (SQLiteException ex) {
                Log.e(SQLiteDataBaseVersion.class.getSimpleName(), ex.getMessage());

            }

        }

        /**
         * Always throws, so no version 2 rows are rebuilt; data only flows out of this version.
         */
        @Deprecated
        public static void fillDataTable(SQLiteDatabase sqLiteDatabase) throws NoSuchMethodException {
            throw new NoSuchMethodException();
        }

        /**
         * Copies every row of the scan table into the VERSION_3 buffer. If the query throws, the
         * cursor stays null and nothing is copied.
         */
        public static void copyDataOldVersion(SQLiteDatabase sqLiteDatabase) {
            Cursor cursorScan = null;
            try {
                final String SELECT_SCANS = String.format("%s %s", "SELECT * FROM", SCAN_TABLE_NAME);
                cursorScan = sqLiteDatabase.rawQuery(SELECT_SCANS, null);
            } catch (SQLiteException ex) {
                Log.e(SQLiteDataBaseVersion.class.getSimpleName(), ex.getMessage());
            }

            if (cursorScan != null) {
                // moveToFirst returns false on an empty table, so no records are added.
                if (cursorScan.moveToFirst()) {
                    do {
                        // Only four column names are matched; any other columns are ignored, and
                        // missing ones leave the record's field unset. The searchWord column
                        // becomes the record name.
                        String[] columnNames = cursorScan.getColumnNames();
                        SearchRecord searchRecord = new SearchRecord();
                        for (String columnName : columnNames) {
                            if (columnName.equals(KEY_SEARCH_WORD)) {
                                searchRecord.setRecordName(cursorScan.getString(cursorScan.getColumnIndex(columnName)));
                            }
                            if (columnName.equals(KEY_PICTURE_URL)) {
                                searchRecord.setRecordPictureUrl(cursorScan.getString(cursorScan.getColumnIndex(columnName)));
                            }
                            if (columnName.equals(KEY_BARCODE)) {
                                searchRecord.setRecordBarcode(cursorScan.getString(cursorScan.getColumnIndex(columnName)));
                            }

                            if (columnName.equals(KEY_DATE)) {
                                // The date column is read as a long and handed to
                                // convertDateToRound rather than a plain setter.
                                searchRecord.convertDateToRound(cursorScan.getLong(cursorScan.getColumnIndex(columnName)));
                            }
                        }
                        // This append is what fillDataTable later inserts into the new history
                        // table.
                        VERSION_3.LIST_RECORDS_OLD_VERSION_DATA.add(searchRecord);
                    } while (cursorScan.moveToNext());
                }
                cursorScan.close();
            }

        }
    }
}
