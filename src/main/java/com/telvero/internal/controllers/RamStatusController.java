/*
 * Fills the two text views once from ActivityManager memory info: used memory as a whole percent,
 * and a low or normal label.
 */
package com.telvero.internal.controllers;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

/**
 * The memory in use, in percent, and whether the system counts it as low.
 */
public class RamStatusController {

    public RamStatusController(Context context, TextView statusText, TextView usedText) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Example: total 4000 MB with 1000 MB available gives 3000 * 100 / 4000 = 75%. Multiplying
        // before dividing keeps the integer result from dropping to 0.
        usedText.setText((info.totalMem - info.availMem) * 100 / info.totalMem + "%");
        statusText.setText(info.lowMemory ? R.string.memory_low : R.string.memory_normal);
    }
}
