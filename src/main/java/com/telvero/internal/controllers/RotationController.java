/*
 * Toggle for ACCELEROMETER_ROTATION, read as on when it is 1 and off when it is missing. A click
 * writes the opposite value; a refused write throws a SecurityException that ToggleController
 * logs.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.provider.Settings;

import com.telvero.internal.widget.KImageButton;

/**
 * Auto-rotation: on while the screen follows the accelerometer.
 */
public class RotationController extends ToggleController {

    public RotationController(Context context, KImageButton button) {
        super(context, button);
    }

    @Override
    boolean isOn() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    void toggle() {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isOn() ? 0 : 1);
    }
}
