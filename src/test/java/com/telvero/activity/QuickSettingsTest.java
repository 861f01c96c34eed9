/*
 * Exercises the lock screen's quick-settings panel: the toggles for Wi-Fi, Bluetooth, rotation,
 * flash, auto brightness, ringer and mobile data, the brightness and volume bars, the battery, RAM
 * and storage readouts, and the shortcut buttons. Each test first arranges Robolectric shadows of
 * the system services, then calls launch to get the LockScreenService. It clicks views found by id
 * and checks both the platform setting and the view's selected state or text. Timed behaviour such
 * as toasts, panel sliding and foreground polling is driven by advancing the main looper through
 * idle. The shortcut tests differ by whether patternSet ran before launch: with a pattern the
 * service keeps running, without one, starting an app stops it.
 */
package com.telvero.activity;

import static com.telvero.activity.LockScreenStart.device;
import static com.telvero.activity.LockScreenStart.launch;
import static com.telvero.activity.LockScreenStart.overlay;
import static com.telvero.activity.LockScreenStart.patternSet;
import static com.telvero.activity.LockScreenStart.touch;
import static com.telvero.activity.LockScreenStart.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvero.view.ui.SlidingUpPanelLayout;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {

    /**
     * These are fetched again for each fresh test instance.
     */
    Context app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Runs device before every test in this class, whereas the other test classes call it
     * themselves.
     */
    @Before
    public void setUp() {
        device();
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; 0 runs only what
     * is already due.
     */
    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The panel slides as the screen is drawn, frame by frame.
     */
    private void settle() {
        // Two passes of one second each, each followed by a draw onto a 1x1 bitmap. The final
        // idle(0) runs whatever the last draw posted.
        for (int frame = 0; frame < 2; frame++) {
            idle(1000);
            overlay().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        idle(0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Registers an activity named after the package plus ".Main", with a filter for the action, so
     * an intent for that action resolves to this package. The local app shadows the field, hence
     * this.app.
     */
    private void install(String packageName, String action) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(action));
    }

    @Test
    public void togglesChangeTheirSettingAndLook() throws Exception {
        // Camera "0" reports a flash unit before launch, so the flash toggle has a torch to switch
        // and the torch mode of "0" can be checked.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        launch();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi's initial state is not fixed, so both clicks are checked against it; two clicks
        // restore it.
        boolean wifiWas = wifi.isWifiEnabled();
        view(R.id.img_wifi).performClick();
        assertEquals(!wifiWas, wifi.isWifiEnabled());
        assertEquals(!wifiWas, view(R.id.img_wifi).isSelected());
        view(R.id.img_wifi).performClick();
        assertEquals(wifiWas, wifi.isWifiEnabled());

        view(R.id.img_bluethooth).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(view(R.id.img_bluethooth).isSelected());

        view(R.id.img_rotate).performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(view(R.id.img_rotate).isSelected());

        view(R.id.img_flash).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(view(R.id.img_flash).isSelected());

        view(R.id.autoBrightCheckbox).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) view(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // Once the panel has settled expanded, a tap 10 px above its bottom edge collapses it
        // after the slide has run.
        touch(panel, MotionEvent.ACTION_DOWN, 100, panel.getHeight() - 10);
        touch(panel, MotionEvent.ACTION_UP, 100, panel.getHeight() - 10);
        settle();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void soundCyclesRingerModeWithToast() {
        // Starting from normal, one click gives vibrate with a "Vibrate" toast, and three clicks
        // return to normal, so the ringer cycles through three modes. The button is selected only
        // in normal mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        launch();
        view(R.id.img_sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Vibrate", text(R.id.toastTextViewSlideLock));
        assertEquals(View.VISIBLE, view(R.id.toastTextViewSlideLock).getVisibility());
        assertFalse(view(R.id.img_sound).isSelected());
        view(R.id.img_sound).performClick();
        view(R.id.img_sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(view(R.id.img_sound).isSelected());
        // After 2000 ms the toast is gone.
        idle(2000);
        assertEquals(View.GONE, view(R.id.toastTextViewSlideLock).getVisibility());
    }

    @Test
    public void barsSetBrightnessAndVolumesAndFollowChanges() {
        // Automatic mode is set first to show that moving the brightness bar turns it off and
        // unchecks the checkbox.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        LockScreenService service = launch();
        SeekBar brightness = (SeekBar) view(R.id.seekbar_birghtness);
        // Calls the change listener directly with fromUser true. Progress 51 is stored as the
        // system brightness and, since 51/255 = 0.2, as the window's screenBrightness.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 51, true);
        idle(0);
        assertEquals(51, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(0.2f, service.layoutParams.screenBrightness, 0.001f);
        assertFalse(((android.widget.CheckBox) view(R.id.autoBrightCheckbox)).isChecked());

        SeekBar music = (SeekBar) view(R.id.volumn_seekbar);
        shadowOf(music).getOnSeekBarChangeListener().onProgressChanged(music, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The ring volume is changed outside the panel and announced by the broadcast; after idle,
        // the ring bar shows 2.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(0);
        assertEquals(2, ((SeekBar) view(R.id.ring_seekbar)).getProgress());
    }

    @Test
    public void statusShowsBatteryRamAndStorage() {
        // 60 GiB in all, 12.5 GiB free, each rounded half-even to whole GiB before subtracting.
        int gib = (1 << 30) / ShadowStatFs.BLOCK_SIZE;
        // gib is the number of StatFs blocks in one GiB, so 25 * gib / 2 is 12.5 GiB for both free
        // and available blocks. 12.5 rounds to 12, and 60 − 12 gives the 48 used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 60 * gib, 25 * gib / 2, 25 * gib / 2);
        launch();
        // This method arranges only storage; the battery and RAM expectations are not set up here.
        assertEquals("80%", text(R.id.battery_text));
        assertEquals("Charging", text(R.id.battery_status_text));
        assertEquals("75%", text(R.id.ram_text));
        assertEquals("Normal", text(R.id.ram_status_text));
        assertEquals("48/60G", text(R.id.storageStatusText));
    }

    @Test
    public void shortcutWithPatternHidesOverlayUntilAppLeaves() {
        // The clock app is installed for ACTION_SHOW_ALARMS and listed as a foreground process,
        // which keeps the overlay hidden after the shortcut starts it.
        install("com.example.clock", AlarmClock.ACTION_SHOW_ALARMS);
        ActivityManager.RunningAppProcessInfo clock = new ActivityManager.RunningAppProcessInfo("com.example.clock", 1, null);
        clock.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(clock));
        patternSet();
        LockScreenService service = launch();
        View overlay = overlay();
        view(R.id.img_clock).performClick();
        idle(0);
        assertEquals("com.example.clock", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        // Starting the shortcut hides the overlay and puts the pager back on item 0.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, ((ViewPager) overlay.findViewById(R.id.viewSwitcher)).getCurrentItem());
        // Three seconds later the clock is still in the foreground, so the overlay stays hidden.
        // Once the process list is empty, it is shown again within one second of idle time.
        idle(3000);
        assertEquals(View.GONE, overlay.getVisibility());
        shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        idle(1000);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // With a pattern the data button tries the switch and shows the state it ends in.
        view(R.id.img_data).performClick();
        // The setting is written after the click, and 300 ms later the button shows it, so the
        // button's state is read after a delay rather than at click time.
        Settings.Global.putInt(resolver, "mobile_data", 1);
        idle(300);
        assertTrue(view(R.id.img_data).isSelected());
        // With a pattern set, the service does not stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void shortcutsWithoutPatternUnlock() {
        install("com.example.camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        LockScreenService service = launch();
        // No installed app handles the calculator shortcut, so the no_calculator message appears
        // in the toast view and the service keeps running.
        view(R.id.img_calcultor).performClick();
        idle(0);
        assertEquals(app.getString(R.string.no_calculator), text(R.id.toast));
        assertEquals(View.VISIBLE, view(R.id.toast).getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Without a pattern, starting the installed camera app makes the service stop itself.
        view(R.id.img_camera).performClick();
        assertEquals("com.example.camera", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Without a pattern, the data button opens the system settings screen.
        view(R.id.img_data).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
