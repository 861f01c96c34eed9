/*
 * Captures what a notification row needs from a StatusBarNotification at construction time. That
 * is its key, for matching later removals, plus the title and text from the extras and the content
 * intent. toString joins title and text, and an ArrayAdapter shows that as the row's label.
 */
package com.telvero.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

/**
 * One posted notification: what its row shows, and the intent it opens.
 */
public class NotificationItem {

    public final String key;
    public final CharSequence title;
    public final CharSequence text;
    public final PendingIntent pendingIntent;

    public NotificationItem(StatusBarNotification notification) {
        Bundle extras = notification.getNotification().extras;
        key = notification.getKey();
        // A missing title or text becomes an empty string instead of null.
        title = extras.getCharSequence(Notification.EXTRA_TITLE, "");
        text = extras.getCharSequence(Notification.EXTRA_TEXT, "");
        pendingIntent = notification.getNotification().contentIntent;
    }

    /**
     * The row's text.
     */
    @Override
    public String toString() {
        return title + "\n" + text;
    }
}
