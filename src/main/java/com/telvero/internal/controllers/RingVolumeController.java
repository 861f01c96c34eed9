/*
 * Reuses VolumeController's bar binding and volume-change receiver for the ring stream instead of
 * media.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * The ring volume.
 */
public class RingVolumeController extends VolumeController {

    public RingVolumeController(Context context, SeekBar seekBar) {
        super(context, seekBar, AudioManager.STREAM_RING);
    }
}
