/*
 * Checks two rules of the app booted through AppHost: the search history keeps one row per model
 * or barcode and only the newest hundred rows, and the rate prompt comes back after each kind of
 * answer. History writes go through save, which waits for the background insert to show before the
 * next step. The prompt test sets launch counters in preferences and reads the dialog through
 * ratePrompt.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrabex.price.dao.SearchDataBaseRecords;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The rules under the search history and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	/**
	 * Runs after each test, passed or failed, so AppHost.end is always reached.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	@Test
	public void historyKeepsOneEntryPerProductOrBarcodeAndTheNewestHundred() throws Exception {
		SearchDataBaseRecords db = AppHost.app().getData().recordDataBase;
		// Same model 101 with no barcode: the second save replaces the first, so its name and its
		// day (2000) win.
		save(db, "", 101, "Nordtek X5", 1000L);
		save(db, "", 101, "Nordtek X5 (renamed)", 2000L);
		// Model 0 with the same barcode also collapses to one row, leaving two rows ordered by
		// day: 2000, then 4000.
		save(db, "4607001001034", 0, "Kestrel K2", 3000L);
		save(db, "4607001001034", 0, "Kestrel K2", 4000L);
		List<SearchRecord> rows = db.readAllAsc();
		assertEquals(2, rows.size());
		assertEquals("Nordtek X5 (renamed)", rows.get(0).getRecordName());
		assertEquals(2000L, rows.get(0).getRecordDay());
		assertEquals(4000L, rows.get(1).getRecordDay());

		// 98 more rows make exactly 100. The save at 9000 then drops the oldest (the renamed model
		// 101 row at 2000), so the Kestrel row at 4000 comes first and the newest sits at index
		// 99.
		for (int i = 0; i < 98; i++) {
			db.create(record("", 200 + i, "p" + i, 5000L + i));
		}
		save(db, "", 400, "newest", 9000L);
		rows = db.readAllAsc();
		assertEquals(100, rows.size());
		assertEquals("Kestrel K2", rows.get(0).getRecordName());
		assertEquals("newest", rows.get(99).getRecordName());
	}

	@Test
	public void ratePromptReturnsAfterDislikeOnlyPastThirtyLaunchesAndNeverAfterClose() throws Exception {
		AppHost.boot();
		PreferencesUtil.setAuthLaunchCounter(AppHost.app(), 1);
		PreferencesUtil.setLaunchCounter(AppHost.app(), 1);
		AppHost.launch();
		// Negative counts as a dislike. The next launch shows nothing, nor does the launch after
		// the counter is set to 29, and the launch after those shows the prompt again.
		answerRatePrompt(DialogInterface.BUTTON_NEGATIVE);
		AppHost.launch();
		assertNull(ratePrompt());
		PreferencesUtil.setLaunchCounter(AppHost.app(), 29);
		AppHost.launch();
		assertNull(ratePrompt());
		AppHost.launch();
		// After the neutral answer even a counter of 40 brings no prompt.
		answerRatePrompt(DialogInterface.BUTTON_NEUTRAL);
		PreferencesUtil.setLaunchCounter(AppHost.app(), 40);
		AppHost.launch();
		assertNull(ratePrompt());
	}

	private static AlertDialog ratePrompt() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be one already dismissed, so only a showing one counts; null means
		// no prompt is up.
		return d != null && d.isShowing() ? d : null;
	}

	private static void answerRatePrompt(int button) {
		AlertDialog d = ratePrompt();
		// The message check keeps another alert from being taken for the rate prompt.
		assertEquals(AppHost.app().getString(R.string.rate), shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		// Lets the main looper run the click's work before checking that the dialog closed.
		AppHost.idle();
		assertFalse(d.isShowing());
	}

	private static SearchRecord record(String barcode, int modelId, String name, long time) {
		SearchRecord r = new SearchRecord();
		r.convertDateToRound(time);
		r.setRecordBarcode(barcode);
		r.setRecordModelId(modelId);
		r.setRecordName(name);
		r.setRecordPictureUrl("");
		return r;
	}

	/** Writes as the app does (on its own thread) and waits until the entry is in. */
	private static void save(final SearchDataBaseRecords db, String barcode, int modelId, final String name,
			final long time) throws Exception {
		db.insertSearchOrUpdate(record(barcode, modelId, name, time));
		AppHost.waitFor(() -> {
			for (SearchRecord r : db.readAllAsc()) {
				// Matches on day, so each call must pass a time that no earlier row uses; for an
				// update this waits until the replaced row carries the new time.
				if (r.getRecordDay() == time) {
					return true;
				}
			}
			return false;
		});
	}
}
