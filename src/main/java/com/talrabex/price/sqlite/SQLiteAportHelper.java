/*
 * Owns the application database through SQLiteOpenHelper, with one shared instance per application
 * object. onCreate creates the table of every class in TABLES. onUpgrade first migrates from
 * version 2 (copy out, drop, recreate, refill) or from version 3 (add columns), then creates any
 * still-missing tables. Both report elapsed milliseconds to the optional upgrade callback.
 * SQLiteAportDAO compares paths with getDatabasePath to decide whether to use this helper's
 * database.
 */
package com.talrabex.price.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrabex.price.AportApplication;
import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.data.models.TmpLikeRecord;
import com.talrabex.price.sqlite.build.SQLiteDataBaseVersion;
import com.talrabex.price.util.sqlite.DatabaseUtil;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * The application's database, "aport.db", made or upgraded on first open.
 */
public class SQLiteAportHelper extends SQLiteOpenHelper {

	/**
	 * These tables are created on onCreate and checked again after every upgrade.
	 */
	private static final Class<?>[] TABLES = {SearchRecord.class, LikeRecord.class, TmpLikeRecord.class};

	private static SQLiteAportHelper instance;

	private final Context context;

	private SQLiteUpgradeCallback upgradeCallback;

	private SQLiteAportHelper(Context context) {
		super(context, SQLiteDataBaseVersion.DATABASE_NAME, null, SQLiteDataBaseVersion.DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One helper per application instance.
	 */
	public static synchronized SQLiteAportHelper getInstance() {
		AportApplication application = AportApplication.getInstance();
		// The helper is rebuilt when the application instance changes, so it is never bound to an
		// old context.
		if (instance == null || instance.context != application) {
			instance = new SQLiteAportHelper(application);
		}
		return instance;
	}

	public void setUpgradeCallback(SQLiteUpgradeCallback upgradeCallback) {
		this.upgradeCallback = upgradeCallback;
	}

	String getDatabasePath() {
		// This must resolve to the same file SQLiteOpenHelper opens, or DAOs would open a second
		// copy.
		return DatabaseUtil.getFullDatabasePath(context, SQLiteDataBaseVersion.DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		long start = System.currentTimeMillis();
		createTables(db);
		onComplated(start);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		long start = System.currentTimeMillis();
		if (oldVersion == SQLiteDataBaseVersion.VERSION_2.DATABASE_VERSION) {
			// History moves from the version 2 scan table into SearchRecord.
			SQLiteDataBaseVersion.VERSION_2.copyDataOldVersion(db);
			SQLiteDataBaseVersion.VERSION_2.dropAllTable(db);
			db.execSQL(SQLiteAportDAO.getCreateTableSql(SearchRecord.class));
			SQLiteDataBaseVersion.VERSION_3.fillDataTable(db);
			// The static copy list is emptied so the migrated rows are not kept in memory or
			// inserted again.
			SQLiteDataBaseVersion.VERSION_3.LIST_RECORDS_OLD_VERSION_DATA.clear();
		} else if (oldVersion == SQLiteDataBaseVersion.VERSION_3.DATABASE_VERSION) {
			// Version 3 keeps its rows and only gains new columns.
			addMissingColumns(db, SearchRecord.class);
		}
		// IF NOT EXISTS leaves migrated tables alone and adds the missing ones. Any other old
		// version gets only this step.
		createTables(db);
		onComplated(start);
	}

	private void createTables(SQLiteDatabase db) {
		for (Class<?> table : TABLES) {
			db.execSQL(SQLiteAportDAO.getCreateTableSql(table));
		}
	}

	/**
	 * Adds the columns of the model that the existing table lacks, keeping its rows.
	 */
	private void addMissingColumns(SQLiteDatabase db, Class<?> clazz) {
		String table = DatabaseUtil.getTableName(clazz);
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			existing.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		// With no table there is nothing to alter; createTables then makes it complete.
		if (existing.isEmpty()) {
			return;
		}
		for (Field field : SQLiteAportDAO.getColumnFields(clazz)) {
			String column = SQLiteAportDAO.getColumnName(field);
			if (!existing.contains(column)) {
				// Existing rows get NULL in the new column. Only the type is added, without key
				// flags.
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + SQLiteAportDAO.getColumnType(field));
			}
		}
	}

	private void onComplated(long start) {
		if (upgradeCallback != null) {
			upgradeCallback.onComplated(System.currentTimeMillis() - start);
		}
	}
}
