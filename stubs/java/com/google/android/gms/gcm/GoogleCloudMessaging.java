/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging, which is not served: register
 * makes a registration token without any network, deterministically from the sender ids and the
 * app's package name (a name-based UUID of "<senders>:<package>"), and throws IOException when no
 * sender id, or an empty one, is given.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context == null ? "" : context.getPackageName());
    }

    /**
     * Returns the token for these sender ids. Several ids are joined with commas before the
     * package name is added.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (int i = 0; i < senderIds.length; i++) {
            String id = senderIds[i];
            if (id == null || id.trim().length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            if (i > 0) {
                senders.append(',');
            }
            senders.append(id.trim());
        }
        String seed = senders + ":" + packageName;
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
