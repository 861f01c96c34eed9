/*
 * Forwards clicks on the calculator button to one optional listener. Until a listener is set,
 * clicks do nothing, and the context passed in is not kept.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The calculator shortcut: a click is handed to the listener.
 */
public class CalculatorController implements View.OnClickListener {

    public interface CalculatorListener {
        void onCalculatorClick();
    }

    private CalculatorListener listener;

    public CalculatorController(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    /**
     * A later call replaces the earlier listener; passing null stops forwarding.
     */
    public void setCalculatorListener(CalculatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onCalculatorClick();
    }
}
