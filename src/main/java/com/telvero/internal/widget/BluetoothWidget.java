/*
 * State widget for Bluetooth, refreshed on each adapter state change. Unlike BluetoothController
 * it is on only when the adapter is enabled, not while turning on, and devices without Bluetooth
 * read as off.
 */
package com.telvero.internal.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows while Bluetooth is on.
 */
public class BluetoothWidget extends StateWidget {

    public BluetoothWidget(Context context, AttributeSet attrs) {
        super(context, attrs, BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    boolean isOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
