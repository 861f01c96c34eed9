/*
 * Bluetooth toggle built on ToggleController. It counts as on while the adapter is on or turning
 * on, so the button is selected as soon as enabling starts. A state-change receiver registered in
 * the constructor refreshes the button whenever the adapter's state moves.
 */
package com.telvero.internal.controllers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telvero.internal.widget.KImageButton;

/**
 * Bluetooth turns on and off asynchronously, so a receiver keeps the button current until release().
 */
public class BluetoothController extends ToggleController {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public BluetoothController(Context context, KImageButton button) {
        super(context, button);
        // The super constructor has already run refresh for the starting state. This receiver only
        // covers later changes.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void release() {
        context.unregisterReceiver(receiver);
    }

    @Override
    boolean isOn() {
        // getDefaultAdapter is null on devices without Bluetooth; those show as off and ignore
        // clicks.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && (adapter.getState() == BluetoothAdapter.STATE_ON
                || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON);
    }

    @Override
    void toggle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (isOn())
                adapter.disable();
            else
                adapter.enable();
        }
    }
}
