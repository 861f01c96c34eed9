/*
 * Base for quick-settings toggles: subclasses say how to read and flip a setting. This class wires
 * the click and mirrors the setting's state into the button's selected flag.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.ssa.lib.Logger;

/**
 * A quick-settings toggle: a click changes the setting, and the button is selected while it is on.
 */
abstract class ToggleController implements View.OnClickListener {

    final Context context;
    final ImageButton button;

    ToggleController(Context context, ImageButton button) {
        this.context = context;
        this.button = button;
        button.setOnClickListener(this);
        // This runs before the subclass's own field assignments, so a subclass's isOn must not
        // rely on fields its constructor sets.
        refresh();
    }

    abstract boolean isOn();

    abstract void toggle();

    public void refresh() {
        button.setSelected(isOn());
    }

    @Override
    public void onClick(View v) {
        try {
            toggle();
        } catch (SecurityException ex) {
            // The user has not allowed this app to change the setting.
            Logger.logError(ex);
        }
        // refresh follows even a failed toggle, so the button keeps showing the real state.
        refresh();
    }
}
