/*
 * Drives the lock screen's notification list through a NotificationListener built with
 * Robolectric, posting and removing notifications and swiping rows. The first test checks that
 * rows appear newest first, leave on removal, snap back on a short swipe, are dismissed on a long
 * one, and stop following the listener after the service is destroyed. The second checks that a
 * tapped notification's intent starts only after the pattern is drawn, and is dropped if the pager
 * moves to item 1 in between.
 */
package com.telvero.activity;

import static com.telvero.activity.LockScreenStart.device;
import static com.telvero.activity.LockScreenStart.draw;
import static com.telvero.activity.LockScreenStart.launch;
import static com.telvero.activity.LockScreenStart.patternSet;
import static com.telvero.activity.LockScreenStart.touch;
import static com.telvero.activity.LockScreenStart.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.telvero.notification.NotificationListener;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own created listener
     * service and its own list of active notifications.
     */
    NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

    /**
     * Adds a notification from com.example.chat whose id is the title's hash and whose content
     * intent has the action "open." plus the title. It then hands the last entry of the active
     * list to onNotificationPosted, which relies on the new one being appended at the end.
     */
    private void post(String title) {
        Intent open = new Intent("open." + title);
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText("Hi")
                .setContentIntent(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
        shadowOf(listener).addActiveNotification("com.example.chat", title.hashCode(), notification);
        listener.onNotificationPosted(listener.getActiveNotifications()[listener.getActiveNotifications().length - 1]);
    }

    /**
     * Down at x 10, then move and up at toX, all at y 20 on the first row. The distance toX − 10
     * decides the outcome: 70 leaves the row, 290 dismisses it.
     */
    private void swipe(ListView list, float toX) {
        touch(list, MotionEvent.ACTION_DOWN, 10, 20);
        touch(list, MotionEvent.ACTION_MOVE, toX, 20);
        touch(list, MotionEvent.ACTION_UP, toX, 20);
    }

    @Test
    public void listFollowsNotificationsAndSwipeDismisses() {
        device();
        listener.onListenerConnected();
        post("Ann");
        LockScreenService service = launch();
        ListView list = (ListView) view(R.id.list_notification);
        // Rows render as the title, a newline, then the text.
        assertEquals("Ann\nHi", list.getAdapter().getItem(0).toString());
        post("Bob");
        assertEquals(2, list.getCount());
        assertEquals("Bob\nHi", list.getAdapter().getItem(0).toString());
        // Index 1 is Bob. Calling onNotificationRemoved directly tests only how the list reacts to
        // the callback.
        listener.onNotificationRemoved(listener.getActiveNotifications()[1]);
        assertEquals(1, list.getCount());

        post("Cy");
        // A short swipe keeps both rows and returns the row's translation to 0.
        swipe(list, 80);
        assertEquals(2, list.getCount());
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0);
        // Counted here because, after the direct removal above, the active notifications no longer
        // match the list in size.
        int active = listener.getActiveNotifications().length;
        // The long swipe removes the newest row, Cy, and cancels one active notification.
        swipe(list, 300);
        assertEquals(1, list.getCount());
        assertEquals("Ann\nHi", list.getAdapter().getItem(0).toString());
        assertEquals(active - 1, listener.getActiveNotifications().length);

        // After onDestroy, a new post no longer reaches the list.
        service.onDestroy();
        post("Dan");
        assertEquals(1, list.getCount());
    }

    @Test
    public void tappedNotificationOpensAfterUnlockUnlessUserSwipesBack() {
        device();
        listener.onListenerConnected();
        post("Ann");
        patternSet();
        LockScreenService service = launch();
        ListView list = (ListView) view(R.id.list_notification);
        ViewPager pager = (ViewPager) view(R.id.viewSwitcher);
        // A down and up at the same point is a tap on the first row, and the pager stays on item
        // 0.
        touch(list, MotionEvent.ACTION_DOWN, 10, 20);
        touch(list, MotionEvent.ACTION_UP, 10, 20);
        assertEquals(0, pager.getCurrentItem());
        // Moving the pager to item 1 leaves no pending intent, so the tap above does not carry
        // over.
        pager.setCurrentItem(1, false);
        assertNull(service.pendingIntent);

        touch(list, MotionEvent.ACTION_DOWN, 10, 20);
        touch(list, MotionEvent.ACTION_UP, 10, 20);
        // The second tap is followed by drawing cells 0, 1, 2. By the time onDestroy has run, an
        // activity with the action "open.Ann" has been started.
        draw(service.patternView, 0, 1, 2);
        service.onDestroy();
        assertEquals("open.Ann", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
