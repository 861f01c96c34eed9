/*
 * Passes the context and XML attributes straight to the library's sliding-up panel layout and adds
 * no behaviour of its own.
 */
package com.telvero.view.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The quick-settings panel that slides up over the main page.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
