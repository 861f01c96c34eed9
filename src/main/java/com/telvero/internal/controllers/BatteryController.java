/*
 * Reads the sticky ACTION_BATTERY_CHANGED intent once, by registering a null receiver, and fills
 * the two text views. They are not updated afterwards.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

/**
 * The battery's charge in percent, and whether it is charging, from the sticky battery broadcast.
 */
public class BatteryController {

    public BatteryController(Context context, TextView statusText, TextView levelText) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The percent uses integer division after multiplying: level 45 at scale 50 gives 4500 /
        // 50 = 90%.
        levelText.setText(level * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%");
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // The status code indexes battery_states directly, so that array's order must follow the
        // BatteryManager status constants.
        statusText.setText(context.getResources().getStringArray(R.array.battery_states)[status]);
    }
}
