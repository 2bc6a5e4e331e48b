package com.talrabex.price.util.sqlite;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.price.sqlite.annotations.Table;
import com.talrabex.price.util.PreferencesUtil;

public final class DatabaseUtil {

	private static final String KEY_DB_APP_VERSION = "db_app_version";

	private DatabaseUtil() {
	}

	/**
	 * The same file SQLiteOpenHelper opens for this name.
	 */
	public static String getFullDatabasePath(Context context, String databaseName) {
		return context.getDatabasePath(databaseName).getAbsolutePath();
	}

	/**
	 * The name given by @Table, else the class's simple name.
	 */
	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && !TextUtils.isEmpty(table.name())) {
			return table.name();
		}
		return clazz.getSimpleName();
	}

	/**
	 * True once per app version: the first call with a new version code stores it.
	 */
	public static boolean isFirstStartOnAppVersion(Context context, int appVersionCode) {
		if (PreferencesUtil.getIntValue(context, KEY_DB_APP_VERSION, -1) == appVersionCode) {
			return false;
		}
		PreferencesUtil.setIntValue(context, KEY_DB_APP_VERSION, appVersionCode);
		return true;
	}
}
