/*
 * Forwards debug and error messages, with or without a throwable, to android.util.Log, so every
 * collector's output shares one tag.
 */
package com.ca.mobile.riskminder;

import android.util.Log;

/**
 * Writes the collectors' debug and error messages to android.util.Log under one tag.
 */
class RMDebugLog {

	/**
	 * Filtering logcat by this tag shows only the collectors' messages.
	 */
	static final String TAG = "RiskMinder";

	static void d(String message) {
		Log.d(TAG, message);
	}

	static void d(String message, Throwable error) {
		Log.d(TAG, message, error);
	}

	static void e(String message) {
		Log.e(TAG, message);
	}

	static void e(String message, Throwable error) {
		Log.e(TAG, message, error);
	}
}
