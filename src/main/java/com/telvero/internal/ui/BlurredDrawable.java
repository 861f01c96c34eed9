/*
 * BitmapDrawable subtype that adds no behaviour; whether the bitmap is blurred depends entirely on
 * what the caller passes.
 */
package com.telvero.internal.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A background bitmap, sharp or already blurred.
 */
public class BlurredDrawable extends BitmapDrawable {

    public BlurredDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
