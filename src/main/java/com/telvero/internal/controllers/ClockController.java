/*
 * Forwards clicks on the clock button to one optional listener. With no listener set a click is
 * ignored, and the context argument is not stored.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The clock shortcut: a click is handed to the listener.
 */
public class ClockController implements View.OnClickListener {

    public interface ClockListener {
        void onClockClick();
    }

    private ClockListener listener;

    public ClockController(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    /**
     * Holds a single listener; each call replaces the last, and null disables forwarding.
     */
    public void setClockListener(ClockListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClockClick();
    }
}
