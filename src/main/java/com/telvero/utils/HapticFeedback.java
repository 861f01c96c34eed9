/*
 * Two unrelated device helpers: a fixed 100 ms vibration through the system vibrator, and the free
 * space on the data partition.
 */
package com.telvero.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;

public class HapticFeedback {

    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     * Free bytes of the data partition, -1 when they can't be read.
     */
    public static long getFreeStorageBytes() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Exception ex) {
            return -1;
        }
    }
}
