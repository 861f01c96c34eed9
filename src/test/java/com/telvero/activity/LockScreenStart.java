/*
 * Shared Robolectric helpers for the lock screen tests, plus a runnable start test. device()
 * prepares the phone's state, launch() runs the app's start path, and overlay() and view() find
 * the lock screen's window and its views. prefs() and patternSet() write settings before launch,
 * and touch() and draw() feed finger events through the window. Helpers that advance time run the
 * main looper, so delayed work happens as it would on a device.
 */
package com.telvero.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program as Android would: the launcher opens TKStartActivity, the service that it
 * starts is created and started, and the main looper runs. Prints the overlay's visible texts and
 * writes a picture of it to target/lockscreen.png. Run with: mvn test -Dtest=LockScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenStart {

    /**
     * What a phone has before the app starts: the overlay permission granted, a battery and memory.
     */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The broadcast is sticky, so a receiver registered later still gets this state at once:
        // level 80 of scale 100 is 80 percent, charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB free, given in bytes.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Launches the app and starts the service it asked for; returns the service.
     */
    static LockScreenService launch() {
        // setup() takes the activity through create, start and resume, as a launcher tap would.
        Robolectric.buildActivity(TKStartActivity.class).setup();
        // The service intent the activity asked for; it is null if the activity started no
        // service, as when the overlay permission is missing.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, in the same order
        // Android uses.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1).get();
        // Two seconds of looper time let posted and delayed work run before the tests inspect
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return service;
    }

    /**
     * The lock screen's window on the screen, or null when there is none.
     */
    static View overlay() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The window manager may hold several windows; the lock screen's window is the one that
        // contains the view pager.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews())
            if (window.findViewById(R.id.viewSwitcher) != null)
                return window;
        return null;
    }

    static View view(int id) {
        // Needs a lock screen window to exist; with none, overlay() returns null and this call
        // throws a NullPointerException.
        return overlay().findViewById(id);
    }

    static SharedPreferences.Editor prefs() {
        // The same file that PrefsManager reads; callers commit, so the values are on disk before
        // launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("lock_screen", Context.MODE_PRIVATE).edit();
    }

    /**
     * A pattern, top row left to right, that the pattern page asks for.
     */
    static void patternSet() {
        prefs().putBoolean("password_enabled", true).putBoolean("pattern_enabled", true)
                .putString("pattern_password", "012").commit();
    }

    /**
     * A finger at (x, y) of the view, on the screen that shows it.
     */
    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        // Converts from the view's own coordinates to the window's, because the event enters at
        // the root view.
        view.getLocationInWindow(at);
        // Down time and event time are both 0 for every event.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        // 200 ms of looper time after each event lets animations and delayed callbacks run between
        // steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Draws the cells, numbered row * 3 + column, in one stroke.
     */
    static void draw(View patternView, int... cells) {
        float w = patternView.getWidth() / 3f, h = patternView.getHeight() / 3f;
        // Runs one step past the last cell: step 0 is ACTION_DOWN on the first cell, the middle
        // steps are moves, and the extra step lifts the finger on the last cell again.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Touches cell centres: on a 300 x 300 view w = h = 100, so cell 3 (row 1, column 0)
            // is touched at (50, 150).
            touch(patternView, action, (cell % 3 + .5f) * w, (cell / 3 + .5f) * h);
        }
    }

    @Test
    public void start() throws Exception {
        device();
        launch();
        View overlay = overlay();
        print(overlay);
        Bitmap picture = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(picture));
        // The path is relative to the working directory, which is the module root when Maven runs
        // the test.
        try (FileOutputStream out = new FileOutputStream("target/lockscreen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the overlay: target/lockscreen.png");
    }

    private static void print(View view) {
        // Prints only visible, non-empty text views, depth-first from the window's root.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
