/*
 * Keeps a checkbox in step with the system brightness mode, where checked means automatic.
 * Toggling the box writes the mode back to system settings. If the write throws a
 * SecurityException, it is logged and the box keeps its new state.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ssa.lib.Logger;

/**
 * Automatic brightness, checked while the system adjusts it.
 */
public class AutoBrightnessController implements CompoundButton.OnCheckedChangeListener {

    private final Context context;
    private final CheckBox checkBox;

    public AutoBrightnessController(Context context, CheckBox checkBox) {
        this.context = context;
        this.checkBox = checkBox;
        // refresh runs before the listener is attached, so setting the starting state does not
        // write the setting back.
        refresh();
        checkBox.setOnCheckedChangeListener(this);
    }

    public void refresh() {
        // A missing setting reads as manual, so the box then starts unchecked.
        checkBox.setChecked(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, isChecked ?
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (SecurityException ex) {
            Logger.logError(ex);
        }
    }
}
