/*
 * Tests the app's on-device SQLite storage through the DAOs held by its data and through
 * SQLiteAportHelper's upgrade path. Each upgrade test first writes an older-version file at the
 * app's database path with oldDatabase, sets its version and closes it. The first read through a
 * DAO, or the splash screen, then opens the file through the helper and upgrades it to version 4.
 * The row helpers record and card derive picture, producer and other fields from the model id, so
 * assertions can recompute them.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.activity.SplashActivity;
import com.talrabex.price.dao.LikeDataBaseRecords;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dao.SearchDataBaseRecords;
import com.talrabex.price.dao.TmpLikeDataBaseRecords;
import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.data.models.TmpLikeRecord;
import com.talrabex.price.sqlite.SQLiteAportHelper;
import com.talrabex.price.sqlite.build.SQLiteDataBaseVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The local storage through the app's own DAOs (AportData's three *DataBaseRecords on "aport.db"),
 * the history trimming rule, and upgrades of older schema versions through SQLiteAportHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Runs after each test, passed or failed, so AppHost.end is always reached.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/** History: insert, read back by day, update the same model, delete; then the 100-row limit. */
	@Test
	public void searchHistoryRoundTripAndTrim() throws Exception {
		SearchDataBaseRecords history = AppHost.app().getData().recordDataBase;
		history.insertSearchOrUpdate(record(101, "Nordtek X5"));
		// Waits because the insert runs off the calling thread; oneRow returns null until the row
		// carries the name.
		SearchRecord stored = AppHost.waitFor(() -> oneRow(history, "Nordtek X5"));
		assertEquals(101, stored.getRecordModelId());
		// The picture name comes from the record helper: model id plus .png.
		assertEquals("101.png", stored.getRecordPictureUrl());

		history.insertSearchOrUpdate(record(101, "Nordtek X5 (renamed)"));
		// Same model id, so the row is updated in place and keeps its _id.
		assertEquals(stored.getId(), AppHost.waitFor(() -> oneRow(history, "Nordtek X5 (renamed)")).getId());
		history.deleteWhere("_id", String.valueOf(stored.getId()));
		assertEquals(0, history.readAllAsc().size());

		// full history: the oldest row goes before a new one is added
		for (int i = 1; i <= 100; i++) {
			history.create(record(i, "old " + i));
		}
		// The insert removes model 1, the oldest, then adds 500: still 100 rows, starting at model
		// 2.
		history.insertSearchOrUpdate(record(500, "new"));
		AppHost.waitFor(() -> last(history).getRecordModelId() == 500);
		assertEquals(100, history.readAllAsc().size());
		assertEquals(2, history.readAllAsc().get(0).getRecordModelId());

		// past the limit, as two concurrent inserts leave it: the history must not keep growing
		history.create(record(501, "raced"));
		// One insert removes only one row (model 2) before adding 502, so the count stays at 101
		// and model 3 comes first.
		history.insertSearchOrUpdate(record(502, "newer"));
		AppHost.waitFor(() -> last(history).getRecordModelId() == 502);
		assertEquals(101, history.readAllAsc().size());
		assertEquals(3, history.readAllAsc().get(0).getRecordModelId());
	}

	/** Likes kept per model (insert, update, toggle) and pending likes kept once per model. */
	@Test
	public void likesRoundTrip() throws Exception {
		LikeDataBaseRecords likes = AppHost.app().getData().likeDataBase;
		// Model 101 written twice (likes 2, then 3) keeps one row holding the later count; model
		// 102 with no name likewise stays one row.
		likes.insertOrUpdate(LikeRecord.fromProductCard(card(101, "Nordtek X5", 2)));
		likes.insertOrUpdate(LikeRecord.fromProductCard(card(101, "Nordtek X5", 3)));
		likes.insertOrUpdate(LikeRecord.fromProductCard(card(102, null, 1)));
		likes.insertOrUpdate(LikeRecord.fromProductCard(card(102, null, 1)));
		List<ProductCard> cards = likes.getProductCardForLike();
		assertEquals(2, cards.size());
		assertEquals("Nordtek X5", cards.get(0).getModelName());
		assertEquals(3, cards.get(0).getStatistic().likes);
		assertEquals("producer 101", cards.get(0).getProducerName());
		LikeRecord like = LikeRecord.fromProductCard(card(101, "Nordtek X5", 3));
		// Toggle: an existing like is deleted, leaving only 102; the second call adds 101 back.
		likes.insertLikeOrDelete(like);
		assertEquals(Arrays.asList(102), likes.getLikeIdList());
		likes.insertLikeOrDelete(like);
		// Compared as sets, since the order after re-adding is not checked.
		assertEquals(new HashSet<>(Arrays.asList(101, 102)), new HashSet<>(likes.getLikeIdList()));
		// deleteLike returns the number of rows removed.
		assertEquals(1, likes.deleteLike(like));

		TmpLikeDataBaseRecords pending = AppHost.app().getData().tmpLikeDataBase;
		pending.insertOrUpdate(TmpLikeRecord.fromProductCard(card(101, "Nordtek X5", 0)));
		// A second pending like for 101 replaces the name rather than adding a row.
		pending.insertOrUpdate(TmpLikeRecord.fromProductCard(card(101, "Nordtek X5 Pro", 0)));
		pending.insertOrUpdate(TmpLikeRecord.fromProductCard(card(103, "Kestrel K2", 0)));
		List<TmpLikeRecord> rows = pending.readAllAsc();
		assertEquals(2, rows.size());
		assertEquals("Nordtek X5 Pro", rows.get(0).getRecordName());
		// The first row is model 101's and is removed here, leaving only 103.
		assertEquals(1, pending.deleteLike(rows.get(0)));
		assertEquals(Arrays.asList(103), pending.getLikeIdList());
	}

	/** Version 2 (scan table) -> 4: history moves into SearchRecord; the callback gets elapsed ms. */
	@Test
	public void upgradeFromVersion2() throws Exception {
		// The scan time is at 15:30; after the upgrade the row's date is the start of that day.
		long scanned = time(2015, Calendar.MARCH, 4, 15, 30);
		SQLiteDatabase old = oldDatabase(2);
		// Version-2 schema: a scan table holding the history and a search table, with one scan
		// row.
		old.execSQL("CREATE TABLE scan (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, pictureUrl TEXT, barcodeFormat TEXT,"
				+ " barcode TEXT, searchWord TEXT, picture BLOB, version INTEGER)");
		old.execSQL("CREATE TABLE search (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, searchWord TEXT)");
		old.execSQL("INSERT INTO scan (date, pictureUrl, barcodeFormat, barcode, searchWord, version) VALUES (?,?,?,?,?,?)",
				new Object[] {scanned, "NULL", "EAN_13", "4607001001010", "Nordtek X5", 2});
		old.close();

		// -1 marks a callback that never ran; the helper hands it the upgrade's elapsed
		// milliseconds.
		AtomicLong elapsed = new AtomicLong(-1);
		SQLiteAportHelper.getInstance().setUpgradeCallback(elapsed::set);
		long start = System.currentTimeMillis();
		// The first read through the DAO opens the old file and runs the upgrade, timed by the
		// wall-clock span around it.
		List<SearchRecord> rows = AppHost.app().getData().recordDataBase.readAllAsc();
		long wall = System.currentTimeMillis() - start;
		// Elapsed must lie between 0 and the measured wall time, so the upgrade ran inside that
		// read.
		assertTrue("elapsed " + elapsed.get() + " of " + wall, elapsed.get() >= 0 && elapsed.get() <= wall);

		assertEquals(1, rows.size());
		assertEquals("Nordtek X5", rows.get(0).getRecordName());
		// The scan's searchWord becomes the name and its barcode carries over.
		assertEquals("4607001001010", rows.get(0).getRecordBarcode());
		assertEquals(time(2015, Calendar.MARCH, 4, 0, 0), rows.get(0).getRecordDate());
		// The list that holds old rows during the upgrade is empty afterwards.
		assertTrue(SQLiteDataBaseVersion.VERSION_3.LIST_RECORDS_OLD_VERSION_DATA.isEmpty());
		SQLiteDatabase db = SQLiteAportHelper.getInstance().getWritableDatabase();
		assertEquals(4, db.getVersion());
		// Only the three version-4 tables remain; scan and search are gone.
		assertEquals(Arrays.asList("LikeRecord", "SearchRecord", "TmpLikeRecord"), tables(db));
	}

	/** Version 3 -> 4 on the splash's first start: history rows stay, and the new columns work. */
	@Test
	public void splashUpgradesVersion3() throws Exception {
		SQLiteDatabase old = oldDatabase(3);
		// The version-3 SearchRecord table lacks the model id and producer columns that version 4
		// uses.
		old.execSQL("CREATE TABLE SearchRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, pictureUrl TEXT, barcode TEXT,"
				+ " name TEXT, version INTEGER)");
		old.execSQL("INSERT INTO SearchRecord (date, pictureUrl, barcode, name, version) VALUES (1425416400000, 'p.png', '4607001001027', 'Nordtek X5 Pro', 3)");
		old.close();

		AppHost.boot();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash upgrades the database and then starts the main activity.
		assertEquals(AportMainActivity.class.getName(),
				AppHost.waitFor(() -> shadowOf(splash).getNextStartedActivity()).getComponent().getClassName());

		SearchDataBaseRecords history = AppHost.app().getData().recordDataBase;
		// A row written after the upgrade fills the new model id and producer columns.
		history.create(record(104, "Kestrel K3 Max"));
		List<SearchRecord> rows = history.readAllAsc();
		// The old row survives and, being older, comes first.
		assertEquals("Nordtek X5 Pro", rows.get(0).getRecordName());
		assertEquals(104, rows.get(1).getRecordModelId());
		assertEquals("producer 104", rows.get(1).getRecordProducer());
		assertEquals(4, SQLiteAportHelper.getInstance().getWritableDatabase().getVersion());
		// The like table exists after the upgrade and is empty.
		assertEquals(Arrays.asList(), AppHost.app().getData().likeDataBase.getLikeIdList());
	}

	private static SearchRecord record(int modelId, String name) {
		SearchRecord r = new SearchRecord();
		r.setRecordBarcode("");
		r.setRecordDateNow();
		r.setRecordName(name);
		r.setRecordPictureUrl(modelId + ".png");
		r.setRecordVersion(4);
		r.setRecordProducer("producer " + modelId);
		r.setRecordModelId(modelId);
		return r;
	}

	private static ProductCard card(int modelId, String name, int likes) {
		ProductCard card = new ProductCard();
		card.setModelID(modelId);
		card.setModelName(name);
		card.setImageURL(modelId + ".png");
		card.setProducerName("producer " + modelId);
		card.getStatistic().likes = likes;
		return card;
	}

	/** The only history row, once it carries the name (the insert runs on its own thread). */
	private static SearchRecord oneRow(SearchDataBaseRecords history, String name) {
		List<SearchRecord> all = new ArrayList<>();
		// Walks each day group, then that day's rows; the day key is read from the group cursor's
		// first column.
		try (Cursor days = history.getCursorForAdapter()) {
			while (days.moveToNext()) {
				try (Cursor rows = history.getChildrenCursor(days.getLong(0))) {
					while (rows.moveToNext()) {
						all.add(history.read(rows));
					}
				}
			}
		}
		// More than one row fails at once, which catches an insert that added a row instead of
		// updating.
		assertTrue(all.size() <= 1);
		return all.size() == 1 && name.equals(all.get(0).getRecordName()) ? all.get(0) : null;
	}

	private static SearchRecord last(SearchDataBaseRecords history) {
		List<SearchRecord> all = history.readAllAsc();
		// The history must not be empty here.
		return all.get(all.size() - 1);
	}

	private static SQLiteDatabase oldDatabase(int version) {
		File file = AppHost.app().getDatabasePath(SQLiteDataBaseVersion.DATABASE_NAME);
		// The database directory may not exist before the app has opened a database.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The stored version tells the helper which upgrade steps to run when it opens the file.
		db.setVersion(version);
		return db;
	}

	private static List<String> tables(SQLiteDatabase db) {
		List<String> names = new ArrayList<>();
		// Leaves out SQLite's internal tables and Android's android_metadata table, sorted by name
		// so the list compares exactly.
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'"
				+ " AND name != 'android_metadata' ORDER BY name", null)) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		}
		return names;
	}

	private static long time(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so equal fields give equal times; month is
		// Calendar's zero-based constant, and the default time zone applies.
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}
}
