/*
 * Checks that the service the activity starts on launch, when told its task was removed, drops
 * notification 987, removes the emulator restore flag from shared preferences and stops itself.
 */
package io.prirevo.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import io.prirevo.sample.selfservice.A;
import io.prirevo.sample.selfservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnClearFromRecentServiceTest {

    @Test
    public void taskRemovalDropsEmulatorNotificationAndRestoreFlag() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        // Launching the activity starts this service, and the same intent is reused to build it.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class, started).create().startCommand(0, 1).get();

        // The flag and the notification are set up so that their removal can be seen after task
        // removal.
        activity.sharedPrefs.edit().putBoolean("restoringFromEmulatorScanner", true).commit();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(987, new Notification.Builder(activity, "emulator").setSmallIcon(R.drawable.icon).build());

        // The service gets the same callback the system sends when the app is swiped away from
        // recents.
        service.onTaskRemoved(started);
        assertNull(shadowOf(manager).getNotification(987));
        assertFalse(activity.sharedPrefs.contains("restoringFromEmulatorScanner"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
