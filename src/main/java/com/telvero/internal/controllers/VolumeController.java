/*
 * Binds a seek bar to one audio stream, media by default. The bar's range and position come from
 * AudioManager, and user moves set that stream's volume. A receiver for the platform's
 * volume-change broadcast moves the bar when the volume changes elsewhere. The receiver is public
 * so its owner can unregister it; this class never does.
 */
package com.telvero.internal.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * The media volume. The receiver, registered on the context, moves the bar when the volume is
 * changed elsewhere; the context unregisters it.
 */
public class VolumeController implements SeekBar.OnSeekBarChangeListener {

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setProgress here reports fromUser false, so onProgressChanged does not write the
            // volume back.
            seekBar.setProgress(audioManager.getStreamVolume(stream));
        }
    };
    private final AudioManager audioManager;
    private final SeekBar seekBar;
    private final int stream;

    public VolumeController(Context context, SeekBar seekBar) {
        this(context, seekBar, AudioManager.STREAM_MUSIC);
    }

    /**
     * Package-private, so only code in this package, such as RingVolumeController, chooses another
     * stream.
     */
    VolumeController(Context context, SeekBar seekBar, int stream) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.seekBar = seekBar;
        this.stream = stream;
        // The bar has one step per volume step, for example 0 to 15 on a stream whose maximum is
        // 15.
        seekBar.setMax(audioManager.getStreamMaxVolume(stream));
        seekBar.setProgress(audioManager.getStreamVolume(stream));
        seekBar.setOnSeekBarChangeListener(this);
        context.registerReceiver(receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Flags 0 sets the volume without showing the system volume panel or playing a sound.
        if (fromUser)
            audioManager.setStreamVolume(stream, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
