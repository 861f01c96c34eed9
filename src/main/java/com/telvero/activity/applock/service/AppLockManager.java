/*
 * Locks the device at once through DevicePolicyManager, but only while LockAdminReceiver is an
 * active device admin; otherwise it just logs.
 */
package com.telvero.activity.applock.service;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.ssa.lib.Logger;

/**
 * Locks the device, when the user has made this app a device admin.
 */
public class AppLockManager {

    private final Context context;

    public AppLockManager(Context context) {
        this.context = context;
    }

    public void lock() {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow throws a SecurityException for an app that is not an active admin, so the check
        // comes first.
        if (policyManager.isAdminActive(new ComponentName(context, LockAdminReceiver.class)))
            policyManager.lockNow();
        else
            Logger.log("AppLockManager", "device admin not active, not locking");
    }
}
