/*
 * Keeps an adapter of notification rows in step with NotificationListener. The constructor
 * registers this manager and replays the currently active notifications, and after that the
 * listener's callbacks reach posted and removed. dismiss works the other way: it removes a row and
 * asks the listener to cancel that notification. Call unregister when the list goes away, or the
 * static list keeps holding this manager and its adapter.
 */
package com.telvero.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.widget.ArrayAdapter;

/**
 * The notifications for the lock screen's list: those active when it is made, then each one
 * posted or removed until unregister.
 */
public class NotificationManager {

    private final NotificationAdapter adapter;

    public NotificationManager(Context context) {
        adapter = new NotificationAdapter(context);
        NotificationListener.managers.add(this);
        // If no listener is connected yet, the list starts empty and fills only from later posts.
        if (NotificationListener.instance != null)
            for (StatusBarNotification notification : NotificationListener.instance.getActiveNotifications())
                posted(notification);
    }

    public NotificationAdapter getAdapter() {
        return adapter;
    }

    void posted(StatusBarNotification notification) {
        // Dropping any row with the same key first lets an update replace its old row, and
        // inserting at 0 puts the newest row on top.
        removed(notification.getKey());
        adapter.insert(new NotificationItem(notification), 0);
    }

    void removed(String key) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).key.equals(key))
                adapter.remove(adapter.getItem(i));
    }

    /**
     * Removes the row and cancels its notification.
     */
    public void dismiss(int position) {
        NotificationItem item = adapter.getItem(position);
        adapter.remove(item);
        if (NotificationListener.instance != null)
            NotificationListener.instance.cancelNotification(item.key);
    }

    public void unregister(Context context) {
        NotificationListener.managers.remove(this);
    }

    public static class NotificationAdapter extends ArrayAdapter<NotificationItem> {

        NotificationAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }
    }
}
