/*
 * Tests PushNotifications.register with a sender id and an engine reference, checking the stored
 * token and sender and the native event handed to the engine. Async tasks run inline and the main
 * looper is idled, so the background step and its main-thread follow-up both finish before the
 * assertions.
 */
package io.prirevo.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.prirevo.engine.Engine;
import io.prirevo.sample.selfservice.A;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private A activity;
    private PushNotifications push;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(A.class).setup().get();
        Engine.events.clear();
        // Async tasks run on the calling thread, so register's background work is done when it
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        push = new PushNotifications(activity);
    }

    @Test
    public void registersAndHandsTokenAndEvent3() throws Exception {
        push.register("4711", 9);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token comes from a second register call for the same sender, so the test
        // relies on that call giving the same token again.
        assertEquals(GoogleCloudMessaging.getInstance(activity).register("4711"), activity.getNotificationToken());
        assertEquals("4711", PushNotifications.senderID);
        assertEquals("[fireNativeEvent id=3 ref=9 payload=null]", Engine.events.toString());
    }

    @Test
    public void emptySenderHandsEvent4AndNullDoesNothing() {
        // An empty sender fires event 4 for ref 5; the null sender afterwards fires nothing and
        // leaves senderID as "".
        push.register("", 5);
        shadowOf(Looper.getMainLooper()).idle();
        push.register(null, 6);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", PushNotifications.senderID);
        assertEquals(null, activity.getNotificationToken());
        assertEquals("[fireNativeEvent id=4 ref=5 payload=null]", Engine.events.toString());
    }
}
