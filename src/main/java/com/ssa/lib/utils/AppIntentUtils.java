/*
 * Builds intents that open a clock, camera or calculator app, or the system settings. Each is
 * flagged FLAG_ACTIVITY_NEW_TASK so it can be started from a non-activity context such as a
 * service. The first three go through find, which asks the package manager for matching
 * activities. find pins the intent to the first match's package, or returns null when nothing
 * matches, so callers must check for null.
 */
package com.ssa.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.List;

/**
 * Intents that open an installed app of a kind, or null when none is installed.
 */
public class AppIntentUtils {

    public static Intent getClockIntent(Context context) {
        return find(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static Intent getCameraIntent(Context context) {
        return find(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static Intent getCalculatorIntent(Context context) {
        return find(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR));
    }

    public static Intent getSettingsIntent() {
        // Unlike the others, this intent is not checked against the package manager, so it is
        // never null.
        return new Intent(Settings.ACTION_SETTINGS).setPackage("com.android.settings")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * With several matching apps, the first in the package manager's list wins. setPackage keeps
     * the action and category and only narrows the intent to that app.
     */
    private static Intent find(Context context, Intent intent) {
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        if (apps.isEmpty())
            return null;
        return intent.setPackage(apps.get(0).activityInfo.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
