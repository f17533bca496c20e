/*
 * Stand-in for SafeDK's Logger (SafeDK is not served here): writes the app's SafeDK trace lines to
 * the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
