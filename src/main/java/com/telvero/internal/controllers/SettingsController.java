/*
 * Forwards clicks on the settings button to one optional listener. A click before any listener is
 * set does nothing, and the context is not kept.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The settings shortcut: a click is handed to the listener.
 */
public class SettingsController implements View.OnClickListener {

    public interface SettingsListener {
        void onSettingsClick();
    }

    private SettingsListener listener;

    public SettingsController(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    /**
     * Holds one listener, which a new call replaces; null stops clicks being forwarded.
     */
    public void setSettingsListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onSettingsClick();
    }
}
