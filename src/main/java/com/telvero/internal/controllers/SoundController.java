/*
 * Ringer-mode toggle that steps through the three modes on each click. It shows the new mode's
 * name, taken from sound_modes, in the service's slideToastText view. The mode is read back after
 * it is set, so the toast names what the system actually applied.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.media.AudioManager;

import com.ssa.lib.utils.ToastUtils;
import com.telvero.activity.LockScreenService;
import com.telvero.internal.widget.KImageButton;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

/**
 * Cycles the ringer mode from sound to vibrate to silent and back, and names the new mode in the
 * service's toast. The button is selected while the sound is on.
 */
public class SoundController extends ToggleController {

    private final LockScreenService service;

    public SoundController(Context context, KImageButton button, LockScreenService service) {
        super(context, button);
        this.service = service;
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    boolean isOn() {
        return audio().getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    void toggle() {
        // Modes are silent 0, vibrate 1 and normal 2: normal goes to vibrate, vibrate to silent,
        // silent to normal.
        audio().setRingerMode((audio().getRingerMode() + 2) % 3);
        String[] modes = context.getResources().getStringArray(R.array.sound_modes);
        // sound_modes is indexed by ringer mode, so its entries must follow silent, vibrate,
        // normal.
        ToastUtils.show(context, modes[audio().getRingerMode()], false, service.slideToastText);
    }
}
