package io.prirevo.android.notifications;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the notifications that are showing, by id, so that LocalNotificationService knows which
 * ones it may cancel or post again.
 */
public class NLService extends NotificationListenerService {

    public static final Map<Integer, StatusBarNotification> notificationsMap = new ConcurrentHashMap<Integer, StatusBarNotification>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        notificationsMap.put(sbn.getId(), sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        notificationsMap.remove(sbn.getId());
    }
}
