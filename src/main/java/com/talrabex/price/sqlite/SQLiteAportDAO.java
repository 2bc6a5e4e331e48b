/*
 * Maps a model class to an SQLite table by reflection. getColumnFields picks the non-static
 * @Column fields, and getColumnName and getColumnType turn them into column names and SQL types.
 * getCreateTableSql, toContentValues (record to row) and read (row to record) all follow that one
 * field list, so they agree on columns. Every query goes through getDatabase, which shares
 * SQLiteAportHelper's database when the path is the application file, and otherwise opens and
 * creates its own file. The static helpers are also used by SQLiteAportHelper to create and
 * upgrade tables.
 */
package com.talrabex.price.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrabex.price.sqlite.annotations.Column;
import com.talrabex.price.sqlite.build.SQLiteDataBaseVersion;
import com.talrabex.price.util.sqlite.DatabaseUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Table access for a model class: the table and its columns come from @Table and the @Column
 * fields. Nothing is opened until the first query.
 */
public class SQLiteAportDAO<T> {

	protected final Class<T> tClass;

	private final String databasePath;

	/**
	 * Opened only for a file other than the helper's, and kept open for later calls.
	 */
	private SQLiteDatabase ownDatabase;

	public SQLiteAportDAO(Class<T> tClass, Context context, String assetsDatabaseName) {
		this(tClass, DatabaseUtil.getFullDatabasePath(context, assetsDatabaseName));
	}

	public SQLiteAportDAO(Class<T> tClass, String databasePath) {
		this.tClass = tClass;
		this.databasePath = databasePath;
	}

	public SQLiteAportDAO(Class<T> tClass, Context context) {
		this(tClass, context, SQLiteDataBaseVersion.DATABASE_NAME);
	}

	/**
	 * The application database from SQLiteAportHelper, or, for another file, a database of its own.
	 */
	protected synchronized SQLiteDatabase getDatabase() {
		// The path comparison decides ownership. For the application file, creation and upgrade
		// are left to the helper's onCreate and onUpgrade.
		SQLiteAportHelper helper = SQLiteAportHelper.getInstance();
		if (databasePath.equals(helper.getDatabasePath())) {
			return helper.getWritableDatabase();
		}
		// The method is synchronized, so the own file is opened only once even with concurrent
		// callers.
		if (ownDatabase == null) {
			ownDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			// IF NOT EXISTS keeps the rows of an existing file.
			ownDatabase.execSQL(getCreateTableSql(tClass));
		}
		return ownDatabase;
	}

	protected String getTableName() {
		return DatabaseUtil.getTableName(tClass);
	}

	public String[] getColumns() {
		List<Field> fields = getColumnFields(tClass);
		String[] columns = new String[fields.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = getColumnName(fields.get(i));
		}
		return columns;
	}

	public Cursor getCursorForAdapter() {
		// Rows are ordered by the primary key, or by rowid when no field is marked as the key.
		return getDatabase().query(getTableName(), getColumns(), null, null, null, null,
				getPrimaryKey() + " ASC");
	}

	public Cursor selectCursorAscFromTable() {
		return getDatabase().query(getTableName(), null, null, null, null, null, getPrimaryKey() + " ASC");
	}

	/**
	 * Deletes the row the cursor stands on.
	 */
	public int delete(Cursor cursor) {
		String key = getPrimaryKey();
		// The cursor must contain the key column. Its value is read as text and bound as an
		// argument.
		return deleteWhere(key, cursor.getString(cursor.getColumnIndex(key)));
	}

	public int deleteWhere(String column, String value) {
		// Only the value is bound; the column name goes into the SQL as given.
		return getDatabase().delete(getTableName(), column + "=?", new String[]{value});
	}

	public int deleteAll() {
		return getDatabase().delete(getTableName(), null, null);
	}

	/**
	 * Writes every column but the primary key into the rows matching both values (null matches
	 * NULL); returns the number of rows changed.
	 */
	public int update(String column1, String value1, String column2, String value2, T record) {
		List<String> args = new ArrayList<String>();
		// For example, update("a","x","b",null,r) gives "a=? AND b IS NULL" with args ["x"]. A
		// null value adds no argument, so arguments stay aligned with placeholders.
		String where = whereEquals(column1, value1, args) + " AND " + whereEquals(column2, value2, args);
		// false leaves the primary key out, so an update never changes it.
		ContentValues values = toContentValues(record, false);
		return getDatabase().update(getTableName(), values, where, args.toArray(new String[args.size()]));
	}

	private static String whereEquals(String column, String value, List<String> args) {
		if (value == null) {
			return column + " IS NULL";
		}
		args.add(value);
		return column + "=?";
	}

	public long create(T record) {
		return getDatabase().insert(getTableName(), null, toContentValues(record, true));
	}

	/**
	 * Keeps one row per value of keyColumn: the rows holding the record's value are replaced by it.
	 */
	public void replace(String keyColumn, T record) {
		SQLiteDatabase db = getDatabase();
		Object key = null;
		// The last field named keyColumn wins. If none matches, key stays null and the IS NULL
		// branch runs.
		for (Field field : getColumnFields(tClass)) {
			if (getColumnName(field).equals(keyColumn)) {
				key = getValue(field, record);
			}
		}
		// Delete and insert share one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls both back.
		db.beginTransaction();
		try {
			if (key == null) {
				db.delete(getTableName(), keyColumn + " IS NULL", null);
			} else {
				// The key is bound as its String.valueOf text.
				db.delete(getTableName(), keyColumn + "=?", new String[]{String.valueOf(key)});
			}
			db.insert(getTableName(), null, toContentValues(record, true));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A new T filled from the cursor's current row; columns missing from the cursor stay unset.
	 */
	public T read(Cursor cursor) {
		try {
			// The model needs a no-argument constructor. Reflection failures are rethrown
			// unchecked.
			T record = tClass.getDeclaredConstructor().newInstance();
			for (Field field : getColumnFields(tClass)) {
				int index = cursor.getColumnIndex(getColumnName(field));
				// A column the cursor does not contain leaves the field at the constructor's
				// value.
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				Object value;
				if (type == int.class || type == Integer.class) {
					value = cursor.getInt(index);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(index);
				} else if (type == short.class || type == Short.class) {
					value = cursor.getShort(index);
				} else if (type == byte.class || type == Byte.class) {
					// The byte is read as an int and narrowed, e.g. 300 becomes 44.
					value = (byte) cursor.getInt(index);
				} else if (type == boolean.class || type == Boolean.class) {
					// Booleans are stored as integers, so any non-zero value reads as true,
					// matching the 1/0 written by toContentValues.
					value = cursor.getInt(index) != 0;
				} else if (type == double.class || type == Double.class) {
					value = cursor.getDouble(index);
				} else if (type == float.class || type == Float.class) {
					value = cursor.getFloat(index);
				} else if (type == byte[].class) {
					value = cursor.getBlob(index);
				} else {
					// Any other field type receives the column as a String.
					value = cursor.getString(index);
				}
				field.set(record, value);
			}
			return record;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<T> readAllAsc() {
		List<T> records = new ArrayList<T>();
		Cursor cursor = selectCursorAscFromTable();
		// moveToNext starts before the first row, so every row is read, in the same order as
		// selectCursorAscFromTable.
		while (cursor.moveToNext()) {
			records.add(read(cursor));
		}
		cursor.close();
		return records;
	}

	private String getPrimaryKey() {
		for (Field field : getColumnFields(tClass)) {
			if (field.getAnnotation(Column.class).isPrimaryKey()) {
				return getColumnName(field);
			}
		}
		// With no primary-key field, SQLite's implicit rowid serves for ordering and delete.
		return "rowid";
	}

	/**
	 * The record's column values; the primary key is left out, and on insert only when it is
	 * autoincrement.
	 */
	private ContentValues toContentValues(T record, boolean insert) {
		ContentValues values = new ContentValues();
		for (Field field : getColumnFields(tClass)) {
			Column column = field.getAnnotation(Column.class);
			// On insert, an autoincrement key is skipped so SQLite assigns it, while a plain key
			// is written. On update, the key is always skipped.
			if (column.isPrimaryKey() && (!insert || column.isAutoincrement())) {
				continue;
			}
			String name = getColumnName(field);
			Object value = getValue(field, record);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else if (value instanceof byte[]) {
				values.put(name, (byte[]) value);
			} else {
				// Any other object is stored as its toString text.
				values.put(name, value.toString());
			}
		}
		return values;
	}

	private static Object getValue(Field field, Object record) {
		try {
			return field.get(record);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The non-static @Column fields of the class, made accessible.
	 */
	static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Column.class)) {
				// This makes private fields readable and writable by getValue and read. Only
				// fields declared on clazz itself are found, not inherited ones.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	static String getColumnName(Field field) {
		String name = field.getAnnotation(Column.class).name();
		// An empty name in the annotation falls back to the Java field name.
		return TextUtils.isEmpty(name) ? field.getName() : name;
	}

	static String getColumnType(Field field) {
		String type = field.getAnnotation(Column.class).type();
		// An explicit type is used verbatim. "AUTO_ASSIGN" means the type is derived from the Java
		// type below.
		if (!"AUTO_ASSIGN".equals(type)) {
			return type;
		}
		// For example, boolean gives INTEGER, float gives REAL, byte[] gives BLOB, and String or
		// anything else gives TEXT.
		Class<?> c = field.getType();
		if (c == int.class || c == long.class || c == short.class || c == byte.class || c == boolean.class
				|| c == Integer.class || c == Long.class || c == Short.class || c == Byte.class || c == Boolean.class) {
			return "INTEGER";
		}
		if (c == float.class || c == double.class || c == Float.class || c == Double.class) {
			return "REAL";
		}
		if (c == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}

	static String getCreateTableSql(Class<?> clazz) {
		// For example, @Column int id (primary key, autoincrement) plus @Column String title gives
		// "CREATE TABLE IF NOT EXISTS T (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)".
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(DatabaseUtil.getTableName(clazz)).append(" (");
		List<Field> fields = getColumnFields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Column column = fields.get(i).getAnnotation(Column.class);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(getColumnName(fields.get(i))).append(' ').append(getColumnType(fields.get(i)));
			if (column.isPrimaryKey()) {
				sql.append(" PRIMARY KEY");
			}
			if (column.isAutoincrement()) {
				sql.append(" AUTOINCREMENT");
			}
		}
		return sql.append(')').toString();
	}
}
