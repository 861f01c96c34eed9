/*
 * Binds a seek bar to the system brightness value. The bar is read once at construction and is not
 * moved when brightness changes elsewhere. getBrightness is static and needs only a context.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.widget.SeekBar;

import com.ssa.lib.Logger;
import com.telvero.activity.LockScreenService;

/**
 * Screen brightness, 0 to 255. Moving the bar sets it by hand, which turns automatic brightness
 * off, and tells the handler to refresh what shows it.
 */
public class BrightnessController implements SeekBar.OnSeekBarChangeListener {

    private final Context context;
    private final Handler handler;

    public BrightnessController(Context context, SeekBar seekBar, Handler handler) {
        this.context = context;
        this.handler = handler;
        // 255 is the top of SCREEN_BRIGHTNESS, so the bar's progress is written as it stands.
        seekBar.setMax(255);
        seekBar.setProgress(getBrightness(context));
        seekBar.setOnSeekBarChangeListener(this);
    }

    public static int getBrightness(Context context) {
        // A missing setting reads as full brightness, 255.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are skipped, so moving the bar programmatically never writes the
        // settings.
        if (!fromUser)
            return;
        try {
            // Manual mode is written first so that the brightness value written next governs the
            // screen.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        } catch (SecurityException ex) {
            Logger.logError(ex);
        }
        // The refresh message is sent even when either write failed.
        handler.sendEmptyMessage(LockScreenService.MSG_REFRESH_BRIGHTNESS);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
