package com.talrabex.price.cropeimage;

import java.util.Collections;
import java.util.Iterator;

/**
 * Cancels the bitmap decodes of a set of threads. The editor decodes its bitmap on the main
 * thread and registers no decoding thread, so a set is always empty and there is nothing to cancel.
 */
public class BitmapManager {

	private static BitmapManager instance;

	public static class ThreadSet implements Iterable<Thread> {

		@Override
		public Iterator<Thread> iterator() {
			return Collections.<Thread>emptyList().iterator();
		}
	}

	private BitmapManager() {
	}

	public static synchronized BitmapManager instance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	public synchronized void cancelThreadDecoding(ThreadSet threads) {
	}

}
