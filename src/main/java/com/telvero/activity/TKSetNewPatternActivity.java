/*
 * Shows a pattern grid in practice mode and stores the first completed pattern as the pattern
 * password. PatternUtils turns the pattern into a string, PrefsManager saves it, and then the
 * screen closes. Only the detection callback does anything; start, clear and per-cell events are
 * ignored.
 */
package com.telvero.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telvero.internal.Point;
import com.telvero.internal.widget.LockPatternView;
import com.telvero.internal.widget.PatternUtils;
import com.telvero.utils.PrefsManager;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import java.util.List;

/**
 * Opened after a forgotten pattern was answered: the pattern drawn here becomes the new one.
 */
public class TKSetNewPatternActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pattern);
        LockPatternView patternView = (LockPatternView) findViewById(R.id.pattern);
        // Practice mode makes the view draw the path and highlight the chosen dots while the user
        // draws.
        patternView.setPracticeMode(true);
        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternDetected(List<Point> pattern) {
                // Any pattern the view reports is accepted, even a single dot, because
                // LockPatternView reports detection on finger-up whenever at least one cell was
                // hit.
                PrefsManager.getInstance(TKSetNewPatternActivity.this).setPatternPassword(PatternUtils.patternToString(pattern));
                finish();
            }

            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<Point> pattern) {
            }
        });
    }
}
