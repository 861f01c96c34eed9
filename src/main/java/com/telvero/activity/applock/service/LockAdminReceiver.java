package com.telvero.activity.applock.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver that the user activates to let AppLockManager lock the device.
 */
public class LockAdminReceiver extends DeviceAdminReceiver {
}
