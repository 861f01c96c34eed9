/*
 * Sends debug and error lines to the Android log. They use the shared tag LockScreen unless the
 * caller passes a tag of its own.
 */
package com.ssa.lib;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log.
 */
public class Logger {

    private static final String TAG = "LockScreen";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(Throwable ex) {
        // String.valueOf turns a null exception message into the text null, so the throwable is
        // still logged.
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
