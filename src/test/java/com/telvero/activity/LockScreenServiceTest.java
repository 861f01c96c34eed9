/*
 * Robolectric tests that drive the lock screen end to end through the helpers in LockScreenStart.
 * Each test writes preferences, launches the start activity and the service it starts, then reads
 * or touches views in the overlay window. It then checks the service's state, the stored
 * preferences and system services. Tests that relaunch call onDestroy first, so the earlier
 * overlay window is gone before view() looks up the new one.
 */
package com.telvero.activity;

import static com.telvero.activity.LockScreenStart.device;
import static com.telvero.activity.LockScreenStart.draw;
import static com.telvero.activity.LockScreenStart.launch;
import static com.telvero.activity.LockScreenStart.overlay;
import static com.telvero.activity.LockScreenStart.patternSet;
import static com.telvero.activity.LockScreenStart.prefs;
import static com.telvero.activity.LockScreenStart.touch;
import static com.telvero.activity.LockScreenStart.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvero.activity.applock.service.LockAdminReceiver;
import com.telvero.internal.ui.BlurredDrawable;
import com.telvero.utils.PrefsManager;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Grants the overlay permission before each test; without it the start activity starts no
        // service, as startAsksForOverlayPermissionWhenMissing checks.
        device();
    }

    @Test
    public void startShowsPagesAndFurtherStartReturnsToMainPage() {
        patternSet();
        LockScreenService service = launch();
        ViewPager pager = (ViewPager) view(R.id.viewSwitcher);
        // With a pattern set there are two pages, the pattern page at 0 and the main page at 1,
        // and the service opens on the main page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        // A second start command, with start id 2, must bring the pager back to the main page.
        service.onStartCommand(null, 0, 2);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void startAsksForOverlayPermissionWhenMissing() {
        // Overrides the grant made in setUp.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(TKStartActivity.class).setup();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The permission screen is opened instead of the service being started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void enabledPatternWithoutStoredPatternIsSwitchedOff() {
        // Both flags are on, but pattern_password is left at its "" default.
        prefs().putBoolean("password_enabled", true).putBoolean("pattern_enabled", true).commit();
        launch();
        // Only the main page remains, and the inconsistent flag is written back as off.
        assertEquals(1, ((ViewPager) view(R.id.viewSwitcher)).getAdapter().getCount());
        assertFalse(PrefsManager.getInstance(app).isPatternEnabled());
    }

    @Test
    public void clockTicksInPreferredFormatAndColours() {
        // patternSet() leaves these keys alone, so both sets of values apply.
        prefs().putBoolean("24_hour_format", true).putInt("hour_minute_color", Color.RED)
                .putBoolean("custom_text_enabled", true).putString("custom_text", "Hello")
                .putString("slide_text", "Swipe up").commit();
        patternSet();
        LockScreenService service = launch();
        TextView time = (TextView) view(R.id.hourMinute);
        // Because 24_hour_format is true, the expected clock text uses the HH:mm form of the
        // current time.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());
        assertEquals(Color.RED, time.getCurrentTextColor());
        assertEquals("Hello", service.customText.getText().toString());
        // slide_text appears in the view with id highlight.
        assertEquals("Swipe up", ((TextView) view(R.id.highlight)).getText().toString());

        service.onDestroy();
        prefs().putBoolean("clock_visible", false).commit();
        launch();
        // The clock becomes INVISIBLE, not GONE, when clock_visible is false.
        assertEquals(View.INVISIBLE, view(R.id.hourMinute).getVisibility());
    }

    @Test
    public void backgroundFromDrawableNameOrFileIsBlurredOnPatternPage() throws Exception {
        patternSet();
        // A drawable name that begins with "wall", which getBackgroundPath treats as a built-in
        // background.
        prefs().putString("background_path", "wall1").commit();
        LockScreenService service = launch();
        // The main page shows this background as a plain BitmapDrawable.
        assertTrue(((ImageView) view(R.id.layout_parent)).getDrawable() instanceof BitmapDrawable);
        ((ViewPager) view(R.id.viewSwitcher)).setCurrentItem(0, false);
        assertEquals(View.VISIBLE, view(R.id.blur_bg).getVisibility());
        // On the pattern page the blurred copy replaces the plain background.
        assertEquals(View.GONE, view(R.id.layout_parent).getVisibility());

        // Left half black, right half white: the blur leaves grey at the edge between them.
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 100; y++)
                image.setPixel(x, y, Color.BLACK);
        File file = new File(app.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs().putString("background_path", file.getPath()).commit();
        service.onDestroy();
        launch();
        // Away from the edge, at column 60, the main page's image stays white.
        assertEquals(Color.WHITE, ((BlurredDrawable) ((ImageView) view(R.id.layout_parent)).getDrawable()).getBitmap().getPixel(60, 50));
        Bitmap blurred = ((BlurredDrawable) ((ImageView) view(R.id.blur_bg)).getDrawable()).getBitmap();
        int grey = Color.red(blurred.getPixel(50, 50));
        // Grey here means a red value strictly between 60 and 200: darker than white and lighter
        // than black.
        assertTrue(grey > 60 && grey < 200);
        // The far right column is still pure white, so the blur stays local to the black-white
        // edge.
        assertEquals(Color.WHITE, blurred.getPixel(99, 50));
    }

    @Test
    public void swipeWithoutPatternUnlocks() {
        LockScreenService service = launch();
        View pager = view(R.id.viewSwitcher);
        // Touches enter at the pager's position; going from x 200 to 40 is a 160-pixel drag to the
        // left.
        touch(pager, MotionEvent.ACTION_DOWN, 200, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 120, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 40, 100);
        // Without a pattern, the swipe alone stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        // onDestroy removes the overlay window.
        assertNull(overlay());
    }

    @Test
    public void rightPatternUnlocksAndResetsCount() {
        patternSet();
        // A non-zero count, to check that success sets it back to 0.
        prefs().putInt("failed_attempts", 3).commit();
        LockScreenService service = launch();
        ((ViewPager) view(R.id.viewSwitcher)).setCurrentItem(0, false);
        // Cells 0, 1, 2 match the "012" stored by patternSet().
        draw(service.patternView, 0, 1, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, PrefsManager.getInstance(app).getFailedAttempts());
    }

    @Test
    public void wrongPatternsCountThenShowForgotLinkAndLockDevice() {
        patternSet();
        // Sets an active device admin and app_lock_enabled before the wrong attempts, so the final
        // check can find the device locked.
        prefs().putString("security_answer", "Rex").putBoolean("app_lock_enabled", true).commit();
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(app, LockAdminReceiver.class));
        LockScreenService service = launch();
        ((ViewPager) view(R.id.viewSwitcher)).setCurrentItem(0, false);
        // The middle row, cells 3, 4, 5, does not match "012".
        draw(service.patternView, 3, 4, 5);
        assertEquals(1, PrefsManager.getInstance(app).getFailedAttempts());
        assertEquals(View.VISIBLE, service.wrongPassText.getVisibility());
        // A wrong attempt vibrates for 100 ms, since haptic_enabled defaults to on.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(service.patternView.hasPattern());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wrong pattern stays on screen for a second and is then cleared.
        assertFalse(service.patternView.hasPattern());

        // Five more wrong strokes make attempts 2 to 6.
        for (int i = 2; i <= 6; i++)
            draw(service.patternView, 3, 4, 5);
        assertEquals(6, PrefsManager.getInstance(app).getFailedAttempts());
        // After six failures the forgot link replaces the wrong-pattern text and the keyguard is
        // locked, yet the service keeps running.
        assertEquals(View.VISIBLE, service.forgotPassText.getVisibility());
        assertEquals(View.GONE, service.wrongPassText.getVisibility());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void forgotPatternAnswerOpensNewPatternScreen() {
        patternSet();
        // question_index 1 picks the second entry of the confirm_questions array.
        prefs().putString("security_answer", "Rex").putInt("question_index", 1).commit();
        LockScreenService service = launch();
        service.forgotPassText.performClick();
        assertEquals(View.VISIBLE, view(R.id.forgetPassLayout).getVisibility());
        // The overlay must be able to take focus, or the answer field gets no keyboard.
        assertEquals(0, ((WindowManager.LayoutParams) overlay().getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertEquals(app.getResources().getStringArray(R.array.confirm_questions)[1],
                ((TextView) view(R.id.questionText)).getText().toString());

        ((EditText) view(R.id.answerResultEditText)).setText("rex");
        view(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.answerInformText).getVisibility());
        // Cancel returns to the main lock layout without unlocking.
        view(R.id.cancel_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.mainLockLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.forgetPassLayout).getVisibility());

        ((EditText) view(R.id.answerResultEditText)).setText("Rex");
        view(R.id.ok_btn).performClick();
        // The right answer stops the service and opens TKSetNewPatternActivity, whose intent is
        // captured next.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TKSetNewPatternActivity.class.getName(), next.getComponent().getClassName());
        service.onDestroy();

        // Built from the captured intent, so the activity receives whatever extras the service
        // sent.
        TKSetNewPatternActivity activity = Robolectric.buildActivity(TKSetNewPatternActivity.class, next).setup().get();
        // Draws a new pattern down the left column, cells 0, 3, 6.
        draw(activity.findViewById(R.id.pattern), 0, 3, 6);
        assertTrue(activity.isFinishing());
        service = launch();
        ((ViewPager) view(R.id.viewSwitcher)).setCurrentItem(0, false);
        // The newly saved pattern now unlocks the screen.
        draw(service.patternView, 0, 3, 6);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
