/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging, which is not served: register
 * makes a registration token without any network, from the sender ids and the app's package name
 * (a name-based UUID of "<senders>:<package>"), and throws IOException for an empty sender id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    public String register(String... senderIds) throws IOException {
        for (String id : senderIds) {
            if (id.trim().length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String seed = String.join(",", senderIds) + ":" + packageName;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
