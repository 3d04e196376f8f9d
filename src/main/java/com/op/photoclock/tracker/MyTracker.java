package com.op.photoclock.tracker;

import android.content.Context;

/**
 * Stand-in for an analytics tracker: no analytics service is part of this app, so the clicks are
 * only recorded through Logger.
 */
public class MyTracker {
	private static MyTracker instance;

	public static MyTracker getInstance(Context context) {
		// Created once on first use; the context is not used.
		if (instance == null) {
			instance = new MyTracker();
		}
		return instance;
	}

	/**
	 * Clicks are only written to the log.
	 */
	public void trackButtonClick(String button) {
		Logger.logV("MyTracker click " + button);
	}

	public void stop() {
		Logger.logV("MyTracker stopped");
	}
}
