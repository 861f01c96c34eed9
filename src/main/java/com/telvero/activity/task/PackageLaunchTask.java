/*
 * Polls once a second, on the given handler's thread, whether a named package's process is in the
 * foreground. The constructor schedules the first check itself, so creating the task starts it.
 * While the process stays in the foreground the task reposts itself. The first time it is not, the
 * task sends MSG_SHOW_LOCKSCREEN_VIEW once and stops.
 */
package com.telvero.activity.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.telvero.activity.LockScreenService;

import java.util.List;

/**
 * Looks every second whether the launched app is still in the foreground, and once it is not,
 * sends MSG_SHOW_LOCKSCREEN_VIEW to the handler.
 */
public class PackageLaunchTask implements Runnable {

    private static final long INTERVAL = 1000;
    private final Context context;
    private final String packageName;
    private final Handler handler;

    public PackageLaunchTask(Context context, String packageName, Handler handler) {
        this.context = context;
        this.packageName = packageName;
        this.handler = handler;
        // Because of this post, the first check comes one interval after creation, not at once.
        handler.postDelayed(this, INTERVAL);
    }

    @Override
    public void run() {
        // Each run either reposts or sends the message, never both, so exactly one message ends
        // the polling.
        if (isInForeground())
            handler.postDelayed(this, INTERVAL);
        else
            handler.sendEmptyMessage(LockScreenService.MSG_SHOW_LOCKSCREEN_VIEW);
    }

    private boolean isInForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The list is null when no process runs.
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The match is on process name, which equals the package name for an app's default
            // main process.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName))
                return true;
        }
        return false;
    }
}
