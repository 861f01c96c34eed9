/*
 * Wi-Fi toggle that counts enabling as on and asks WifiManager to turn Wi-Fi to the opposite
 * state.
 */
package com.telvero.internal.controllers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.telvero.internal.widget.KImageButton;

public class WifiController extends ToggleController {

    public WifiController(Context context, KImageButton button) {
        super(context, button);
    }

    private WifiManager wifi() {
        // Fetched from the application context on every call instead of being stored.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    boolean isOn() {
        int state = wifi().getWifiState();
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
    }

    @Override
    void toggle() {
        wifi().setWifiEnabled(!isOn());
    }
}
