/*
 * Sends debug messages, optionally with an exception, to the Android log under one shared tag.
 */
package dk.nornevo;

import android.util.Log;

public class NorneVo {
	public static final String TAG = "NorneVo";
	public static final String VERSION = "1.3";

	public static void logD(String message) {
		logD(message, null);
	}

	public static void logD(String message, Exception e) {
		Log.d(TAG, message, e);
	}
}
