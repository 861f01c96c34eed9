/*
 * Base class for status-bar icons that appear while a setting is on; a subclass supplies isOn().
 * The constructor registers the receiver for the given broadcast action and then sets visibility
 * once. Every later matching broadcast re-reads isOn().
 */
package com.telvero.internal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A status-bar icon that shows while its setting is on. The receiver, registered on the widget's
 * context, keeps it current until that context unregisters it.
 */
abstract class StateWidget extends TextView {

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    StateWidget(Context context, AttributeSet attrs, String action) {
        super(context, attrs);
        context.registerReceiver(receiver, new IntentFilter(action));
        refresh();
    }

    abstract boolean isOn();

    private void refresh() {
        // INVISIBLE keeps the icon's space, so neighbouring views don't shift when it toggles.
        setVisibility(isOn() ? VISIBLE : INVISIBLE);
    }
}
