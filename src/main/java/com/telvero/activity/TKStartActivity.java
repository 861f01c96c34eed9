/*
 * Launch entry with no UI of its own. It either sends the user to the system overlay-permission
 * screen for this package or starts LockScreenService, then finishes at once.
 */
package com.telvero.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The launcher's entry: starts the lock screen, or first asks for the permission to draw over
 * other apps when it is missing.
 */
public class TKStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Android M the overlay permission needs no runtime grant, so the service starts
        // directly. On the permission path the service is not started here, so the app must be
        // opened again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        else
            startService(new Intent(this, LockScreenService.class));
        finish();
    }
}
