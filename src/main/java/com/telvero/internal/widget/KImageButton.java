/*
 * Adds no behaviour to ImageButton. It has only the constructor used when inflating from XML, so
 * it cannot be built in code from a context alone.
 */
package com.telvero.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The button of a quick-settings toggle. Its controller selects it while the setting is on, and
 * its background shows selected and unselected in different colours.
 */
public class KImageButton extends ImageButton {

    public KImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
