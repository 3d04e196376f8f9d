package com.op.photoclock.tracker;

import android.content.Context;
import android.util.Log;

/** Verbose log lines under the app's tag. */
public class Logger {
	public static final String TAG = "PhotoClock";
	private static Context context;

	/** Keeps the application context of the context given. */
	public static void setContext(Context c) {
		// Only the application context is kept, so no activity is held by this static field.
		context = c.getApplicationContext();
	}

	public static void logV(String message) {
		Log.v(TAG, message);
	}
}
