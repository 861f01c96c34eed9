/*
 * Shows a message in a TextView that the caller supplies. It hides the view again after 3.5
 * seconds for a long toast, or 2 seconds otherwise.
 */
package com.ssa.lib.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A toast drawn inside the overlay, since a system toast shows below it.
 */
public class ToastUtils {

    public static void show(Context context, String text, boolean longTime, final TextView view) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        // The hide is posted on the view itself, so it runs on that view's UI thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, longTime ? 3500 : 2000);
    }
}
