/*
 * State widget that re-reads the mobile_data setting through DataController whenever a
 * connectivity change is broadcast.
 */
package com.telvero.internal.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.AttributeSet;

import com.telvero.internal.controllers.DataController;

/**
 * Shows while mobile data is on.
 */
public class DataWidget extends StateWidget {

    public DataWidget(Context context, AttributeSet attrs) {
        super(context, attrs, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    boolean isOn() {
        return DataController.isMobileDataOn(getContext());
    }
}
