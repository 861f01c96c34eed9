/*
 * Forwards clicks on the camera button to one optional listener. Clicks made before a listener is
 * set are dropped, and the context is not stored.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The camera shortcut: a click is handed to the listener.
 */
public class CameraController implements View.OnClickListener {

    public interface CameraListener {
        void onCameraClick();
    }

    private CameraListener listener;

    public CameraController(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onCameraClick();
    }
}
