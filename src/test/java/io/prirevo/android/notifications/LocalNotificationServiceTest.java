/*
 * Tests LocalNotificationService by starting it with the intent extras the engine sends and
 * reading what it posts through Robolectric's notification manager shadow. They cover the fields
 * copied from the extras, the two delivery paths (an engine event when the activity is running,
 * launch-intent extras when it is not), background progress updates, and cancel or skip rules that
 * depend on NLService's static map of tracked ids. Progress tests poll the shadow because updates
 * arrive from another thread. NLService.notificationsMap and the engine event log are static, so
 * both are cleared before each test.
 */
package io.prirevo.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import io.prirevo.android.SpratAndroidActivity;
import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;
import io.prirevo.sample.selfservice.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

    /**
     * Set by start and by the progress test, then reused by the polling helpers to read later
     * versions of the same notification.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Engine.events.clear();
        NLService.notificationsMap.clear();
    }

    /** The extras the engine puts, with every optional one "not set". */
    private static Intent extras(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalNotificationService.class);
        // Each test then overrides only the extras it cares about on top of this baseline.
        for (String key : new String[] {"smallIcon", "bigPricture", "launchImage", "ticker", "sound", "subText", "bigText", "iconPostProgress", "bodyPostProgress"}) {
            i.putExtra(key, "");
        }
        i.putExtra("id", id).putExtra("alertTitle", "Title").putExtra("alertBody", "Body");
        // The values -1, -100 and -1L are the unset markers for number, priority, when and
        // progMax.
        return i.putExtra("number", -1).putExtra("priority", -100).putExtra("when", -1L).putExtra("progMax", -1);
    }

    private Notification start(Intent intent, int id) {
        // One create and one start command, as the system would do for a single startService call;
        // getNotification returns null when nothing is posted under that id.
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, intent).create().startCommand(0, 1).get();
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        return notifications.getNotification(id);
    }

    @Test
    public void postsFromExtrasAndTellsTheRunningActivity() throws Exception {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        // The icon name "Drawer_Shadow.png" resolves to R.drawable.drawer_shadow, so case and
        // extension are dropped before the drawable is looked up.
        Intent intent = extras(7).putExtra("smallIcon", "Drawer_Shadow.png").putExtra("autoCancel", true)
                .putExtra("bigText", "Long text").putExtra("number", 3).putExtra("priority", 1).putExtra("ticker", "Tick")
                .putExtra("when", 1234L).putExtra("sound", "content://ring").putExtra("subText", "Sub");
        Notification n = start(intent, 7);

        Bundle x = n.extras;
        assertEquals("Title", x.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", x.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Long text", x.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Sub", x.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(R.drawable.drawer_shadow, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(3, n.number);
        assertEquals(1, n.priority);
        assertEquals("Tick", n.tickerText.toString());
        assertEquals(1234L, n.when);
        assertEquals(Uri.parse("content://ring"), n.sound);
        // While the activity runs, the content intent carries no localNotificationReceived marker,
        // because the engine is told directly.
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("localNotificationReceived"));

        // The event payload is JSON holding type 0, the id and the copied fields; the activity
        // also stores the id as the string "7".
        JSONObject json = new JSONObject(Engine.events("onReceiveLocalNotification").get(0).payload);
        assertEquals(0, json.getInt("type"));
        assertEquals(7, json.getInt("id"));
        assertEquals("Title", json.getString("alertTitle"));
        assertEquals(1234L, json.getLong("when"));
        assertEquals("7", activity.getNotificationID());
        assertEquals(0, activity.getNotificationType());
    }

    @Test
    public void withoutTheActivityTheLaunchIntentCarriesItAndProgressRuns() throws Exception {
        // Destroying the activity clears its static instance, which forces the launch-intent path.
        Robolectric.buildActivity(A.class).setup().destroy();
        assertNull(SpratAndroidActivity.getInstance());
        // A progress bar with max 2, starting at 1 and stepping every millisecond, ending with the
        // post-progress icon and body.
        Intent intent = extras(8).putExtra("progMax", 2).putExtra("progress", 1).putExtra("progressUpdateTimeMillis", 1L)
                .putExtra("iconPostProgress", "ic_action_search.png").putExtra("bodyPostProgress", "Done");
        Notification n = start(intent, 8);
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(launch.getBooleanExtra("localNotificationReceived", false));
        assertEquals(8, launch.getIntExtra("id", 0));
        assertTrue(Engine.events("onReceiveLocalNotification").isEmpty());

        // Polls up to 500 times at 10 ms, about five seconds, until the background updates swap in
        // the post-progress icon.
        for (int i = 0; i < 500 && n.getSmallIcon().getResId() != R.drawable.ic_action_search; i++) {
            Thread.sleep(10);
            n = notifications.getNotification(8);
        }
        assertEquals(R.drawable.ic_action_search, n.getSmallIcon().getResId());
        assertEquals("Done", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(3, n.extras.getInt(Notification.EXTRA_PROGRESS));

        // Opening the activity with the saved launch intent gives it the id "8" and type 0, the
        // same data a running activity gets.
        A opened = Robolectric.buildActivity(A.class, launch).setup().get();
        assertEquals("8", opened.getNotificationID());
        assertEquals(0, opened.getNotificationType());
    }

    /**
     * Polls for at most about five seconds and returns the last notification even if the text
     * never matched, so the caller's assertion reports the failure.
     */
    private Notification awaitText(int id, String text) throws Exception {
        Notification n = notifications.getNotification(id);
        for (int i = 0; i < 500 && !text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()); i++) {
            Thread.sleep(10);
            n = notifications.getNotification(id);
        }
        return n;
    }

    @Test
    public void progressFinishesOnItsOwnNotification() throws Exception {
        // Progress from 0 to 3 with the default step finishes on its own with the body "Done".
        Intent first = extras(11).putExtra("progMax", 3).putExtra("progress", 0).putExtra("bodyPostProgress", "Done");
        ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class, first).create().startCommand(0, 1);
        notifications = shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("Done", awaitText(11, "Done").extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The same intent restarts progress with 100 ms steps, then an unrelated id 12 is posted
        // at once; id 11 must still finish, and id 12 must keep its plain body with no progress
        // bar.
        first.putExtra("progress", 1).putExtra("progressUpdateTimeMillis", 100L);
        service.withIntent(first).startCommand(0, 2);
        service.withIntent(extras(12)).startCommand(0, 3);
        assertEquals("Done", awaitText(11, "Done").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification second = notifications.getNotification(12);
        assertEquals("Body", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, second.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void cancelAndFiringDateMinus3ActOnlyOnTrackedIds() {
        // An empty smallIcon falls back to R.drawable.icon.
        assertEquals(R.drawable.icon, start(extras(9), 9).getSmallIcon().getResId());
        Intent cancel = new Intent(RuntimeEnvironment.getApplication(), LocalNotificationService.class)
                .putExtra("id", 9).putExtra("calledFromCancelLocalNotification", true);
        // The id is not yet in NLService's map, so this cancel leaves the notification in place.
        assertNotNull(start(cancel, 9));

        NLService listener = Robolectric.buildService(NLService.class).create().get();
        StatusBarNotification posted = notifications.getActiveNotifications()[0];
        // Once the listener reports the notification as posted, the id is tracked and the same
        // cancel removes it.
        listener.onNotificationPosted(posted);
        assertNull(start(cancel, 9));
        listener.onNotificationRemoved(posted);
        assertTrue(NLService.notificationsMap.isEmpty());

        // A firingDate of -3 makes the service post nothing.
        assertNull(start(extras(10).putExtra("firingDate", -3L), 10));
    }
}
