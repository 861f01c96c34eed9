/*
 * Bridges the system's notification callbacks to every NotificationManager. The connected service
 * is kept in a static field so that managers can read and cancel active notifications through it.
 * Each post or removal is forwarded to all registered managers in turn, with removals passed by
 * key only.
 */
package com.telvero.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the device's notifications, once the user has given this app notification access,
 * and hands each posted and removed one to the registered managers.
 */
public class NotificationListener extends NotificationListenerService {

    static NotificationListener instance;
    static final List<NotificationManager> managers = new ArrayList<>();

    @Override
    public void onListenerConnected() {
        // This is cleared on disconnect, so null means there is no live listener to query or
        // cancel through.
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        for (NotificationManager manager : managers)
            manager.posted(notification);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        for (NotificationManager manager : managers)
            manager.removed(notification.getKey());
    }
}
