/*
 * Mobile-data toggle whose state comes from the global mobile_data setting, where 1 means on and a
 * missing value means off. It never changes the setting itself: a click goes to the listener, and
 * ToggleController then refreshes the button from the setting.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.provider.Settings;

import com.telvero.internal.widget.KImageButton;

/**
 * Mobile data. A click is handed to the listener, which decides what to do with it.
 */
public class DataController extends ToggleController {

    public interface DataListener {
        void onDataClick();
    }

    private DataListener listener;

    public DataController(Context context, KImageButton button) {
        super(context, button);
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    public static boolean isMobileDataOn(Context context) {
        // Static so that DataWidget can read the same state without a controller.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    /**
     * 1 while mobile data is on, else 0.
     */
    public int getState() {
        return isOn() ? 1 : 0;
    }

    @Override
    boolean isOn() {
        return isMobileDataOn(context);
    }

    @Override
    void toggle() {
        // With no listener set, a click changes nothing and only refreshes the button.
        if (listener != null)
            listener.onDataClick();
    }
}
