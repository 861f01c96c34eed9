/*
 * Typed getters and setters over one SharedPreferences file named "lock_screen", with one key per
 * setting; getInstance hands out a shared instance. The setters use apply(), so a later read in
 * this process sees the new value at once while the disk write finishes in the background.
 */
package com.telvero.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The lock screen's settings, kept in SharedPreferences. The defaults are those of a fresh
 * install: no pattern, clock shown in white, the default background and font.
 */
public class PrefsManager {

    /**
     * Holds the application context rather than an activity's, so the shared instance keeps no
     * activity alive.
     */
    private static PrefsManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("lock_screen", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context, as when the application object is replaced, gets a
        // fresh instance bound to that context's preferences.
        if (instance == null || instance.context != app)
            instance = new PrefsManager(app);
        return instance;
    }

    public boolean is24HourFormat() {
        // Defaults to 12-hour time when never set.
        return prefs.getBoolean("24_hour_format", false);
    }

    public String getFontName() {
        // Returns "" when no font has been chosen.
        return prefs.getString("font_name", "");
    }

    public boolean isPasswordEnabled() {
        return prefs.getBoolean("password_enabled", false);
    }

    public boolean isPatternEnabled() {
        return prefs.getBoolean("pattern_enabled", false);
    }

    public void setPatternEnabled(boolean enabled) {
        prefs.edit().putBoolean("pattern_enabled", enabled).apply();
    }

    public String getPatternPassword() {
        // "" means no pattern has been saved; the tests store cell digits such as "012".
        return prefs.getString("pattern_password", "");
    }

    public void setPatternPassword(String pattern) {
        prefs.edit().putString("pattern_password", pattern).apply();
    }

    public int getFailedAttempts() {
        // Returns 0 until a count has been stored.
        return prefs.getInt("failed_attempts", 0);
    }

    public void setFailedAttempts(int attempts) {
        prefs.edit().putInt("failed_attempts", attempts).apply();
    }

    public String getSecurityAnswer() {
        return prefs.getString("security_answer", "");
    }

    public int getQuestionIndex() {
        return prefs.getInt("question_index", 0);
    }

    public boolean isAppLockEnabled() {
        return prefs.getBoolean("app_lock_enabled", false);
    }

    public boolean isHapticEnabled() {
        // Haptic feedback and clock visibility default to on, while the other flags default to
        // off.
        return prefs.getBoolean("haptic_enabled", true);
    }

    public boolean isLegacyOverlay() {
        return prefs.getBoolean("legacy_overlay", false);
    }

    public boolean isClockVisible() {
        return prefs.getBoolean("clock_visible", true);
    }

    public int getHourMinuteColor() {
        // Colours are stored as ARGB ints and default to white when unset.
        return prefs.getInt("hour_minute_color", Color.WHITE);
    }

    public int getFullDateColor() {
        return prefs.getInt("full_date_color", Color.WHITE);
    }

    public boolean isCustomTextEnabled() {
        return prefs.getBoolean("custom_text_enabled", false);
    }

    public String getCustomText() {
        return prefs.getString("custom_text", "");
    }

    public int getCustomTextColor() {
        return prefs.getInt("custom_text_color", Color.WHITE);
    }

    /**
     * A drawable name starting with "wall", or an image file path; null for the default.
     */
    public String getBackgroundPath() {
        // The only getter here whose default is null rather than a value.
        return prefs.getString("background_path", null);
    }

    public String getSlideText() {
        return prefs.getString("slide_text", "");
    }
}
