/*
 * Shows signal strength as four glyphs followed by the operator's name. Each setter stores its
 * value and then rebuilds the whole text through show(). The constructor draws the text once, with
 * zero bars and no name.
 */
package com.telvero.internal.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Signal bars, out of four, and the operator's name.
 */
public class SignalWidget extends TextView {

    private int bars;
    private String operatorName = "";

    public SignalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    /**
     * GSM gives an asu value, 0 to 31 or 99 for unknown; CDMA gives dBm.
     */
    public void setSignalStrength(int value, int phoneType) {
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
            bars = value >= -75 ? 4 : value >= -85 ? 3 : value >= -95 ? 2 : value >= -100 ? 1 : 0;
        else
            bars = value <= 2 || value == 99 ? 0 : value >= 12 ? 4 : value >= 8 ? 3 : value >= 5 ? 2 : 1;
        show();
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
        show();
    }

    private void show() {
        // The string holds four copies of the first glyph and then four of the second, and a
        // four-character window slides left as bars grows. With 3 bars it takes characters 1 to 4,
        // which is three of the first glyph and one of the second, so bars must stay between 0 and
        // 4.
        setText("\u25AE\u25AE\u25AE\u25AE\u25AF\u25AF\u25AF\u25AF".substring(4 - bars, 8 - bars) + " " + operatorName);
    }
}
