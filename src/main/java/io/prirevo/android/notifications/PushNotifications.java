/*
 * Registers the device for push messages with GoogleCloudMessaging and reports the outcome to the
 * activity as native events. register stores the native event reference and sender id, checks for
 * Google Play services, then fetches a registration id on a background AsyncTask. On success the
 * token is stored on the activity and event 3 fires; missing Play services or a null registration
 * id fires event 4.
 */
package io.prirevo.android.notifications;

import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.prirevo.android.SpratAndroidActivity;

import java.io.IOException;

public class PushNotifications {


    static final String DISPLAY_MESSAGE_ACTION =
            "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";

    private SpratAndroidActivity spratAndroid;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static String senderID;
    /**
     * Static, so the event reference from the latest register call is shared by every instance and
     * read later by the background callback.
     */
    private static long eventJni = 0;

    GoogleCloudMessaging gcm;

    public PushNotifications(SpratAndroidActivity sprat) {
        this.spratAndroid = sprat;
        gcm = GoogleCloudMessaging.getInstance(spratAndroid);
    }

    public void register(String senderID, long jni) {
        eventJni = jni;
        // A null senderID ends register without fetching a token or firing any event, though
        // eventJni is already replaced.
        if (senderID != null) {
            setSenderID(senderID);
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(spratAndroid);
            }
            if (checkPlayServices()) {
                registerForPushNotificationsInBackground();
            } else {
                // 4: registration failed
                spratAndroid.fireNativeEvent(4, eventJni);
                System.out.println("Push notification registration error: Play Servisleri Bulunamadı...");
            }
        }
    }

    private void registerForPushNotificationsInBackground() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String regId = null;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(spratAndroid);
                    }
                    // This network call blocks, so it runs in doInBackground; an IOException
                    // leaves regId null, which onPostExecute turns into event 4.
                    regId = gcm.register(senderID);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    System.out.println("Push notification registration error: " + ex);
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                // onPostExecute runs on the main thread, so the token and event reach the activity
                // there.
                if (regId != null) {
                    spratAndroid.setNotificationToken(regId);
                    // 3: registration succeeded
                    spratAndroid.fireNativeEvent(3, eventJni);
                } else {
                    // 4: registration failed
                    spratAndroid.fireNativeEvent(4, eventJni);
                    System.out.println("Push notification registration error: Could not get registration ID...");
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Checks whether Google Play Services are available on the device.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(spratAndroid);
        // Any result other than SUCCESS, including ones the user could resolve, counts as
        // unavailable and leads to event 4.
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static void setSenderID(String id) {
        senderID = id;
    }

}
