/*
 * Posts local notifications built from intent extras and, when asked, cancels one by id. onCreate
 * starts NLService on API 18 and later, and NLService.notificationsMap decides whether a cancel
 * takes effect and whether a notification with firingDate -3 is shown. For a post, drawable names
 * in the extras are resolved to resource ids, the notification is issued under its id, and if the
 * activity is running the alert fields are handed to it as JSON. When a progress maximum is given
 * and there is no sub text, a background thread then re-posts the same notification with advancing
 * progress and a final state.
 */
package io.prirevo.android.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import io.intercom.com.google.gson.Gson;
import io.prirevo.android.SpratAndroidActivity;
import io.prirevo.sample.selfservice.A;
import io.prirevo.sample.selfservice.R;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationService extends Service {

    /**
     * Binding is refused; the service acts only on started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * These hold the manager, builder and id of the latest start; each onStart overwrites them.
     */
    private NotificationManager mNotifyMgr;
    private NotificationCompat.Builder mBuilder;
    private int mNotificationId;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent nlservice = new Intent(this, NLService.class);
            startService(nlservice);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A null intent or one without extras posts and cancels nothing.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // A missing id reads as 0 from the Bundle.
        mNotificationId = intent.getExtras().getInt("id");

        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (intent.getExtras().getBoolean("calledFromCancelLocalNotification")) {
            // A cancel only takes effect for ids present in NLService.notificationsMap, and the
            // cancel path never posts.
            if (NLService.notificationsMap.containsKey(mNotificationId)) {
                mNotifyMgr.cancel(mNotificationId);
            }
            return;
        } else {
            // notify only if a firing date is given or the notification is tracked
            if (intent.getExtras().getLong("firingDate") == -3 && !NLService.notificationsMap.containsKey(mNotificationId)) {
                return;
            }

            // Drawable names are cut at the first dot and lowercased, so "Alert.PNG" becomes
            // "alert"; getIdentifier returns 0 when no such drawable exists, and a 0 here falls
            // back to R.drawable.icon below.
            String smallIcon = (String) intent.getExtras().getCharSequence("smallIcon");
            int smallIconId = 0;

            if (smallIcon.length() > 0) {
                if (smallIcon.contains(".")) {
                    smallIcon = smallIcon.substring(0, smallIcon.indexOf('.'));
                }
                smallIcon = smallIcon.toLowerCase();
                smallIconId = getResources().getIdentifier(smallIcon, "drawable", getPackageName());
            }

            // The name under the key bigPricture is normalized the same way; its bitmap is decoded
            // only for a nonzero resource id.
            String bigPicture = (String) intent.getExtras().getCharSequence("bigPricture");
            Bitmap bigPictureBitmap = null;

            if (bigPicture.length() > 0) {
                if (bigPicture.contains(".")) {
                    bigPicture = bigPicture.substring(0, bigPicture.indexOf('.'));
                }
                bigPicture = bigPicture.toLowerCase();
                int bigPictureId = getResources().getIdentifier(bigPicture, "drawable", getPackageName());
                if (bigPictureId != 0) {
                    bigPictureBitmap = BitmapFactory.decodeResource(getResources(), bigPictureId);
                }
            }

            String launchImage = (String) intent.getExtras().getCharSequence("launchImage");
            Bitmap launchImageBitmap = null;

            if (launchImage.length() > 0) {
                if (launchImage.contains(".")) {
                    launchImage = launchImage.substring(0, launchImage.indexOf('.'));
                }
                launchImage = launchImage.toLowerCase();
                int launchImageId = getResources().getIdentifier(launchImage, "drawable", getPackageName());
                if (launchImageId != 0) {
                    launchImageBitmap = BitmapFactory.decodeResource(getResources(), launchImageId);
                }
            }
            // background notification callback data
            Intent notificationIntent = new Intent(this, A.class);
            // Without a running activity, the tap intent for A carries localNotificationReceived
            // and the id; with a running activity it carries no extras.
            if (SpratAndroidActivity.getInstance() == null) {
                notificationIntent.putExtra("localNotificationReceived", true);
                notificationIntent.putExtra("id", mNotificationId);
            }

            // Using the notification id as request code with FLAG_UPDATE_CURRENT gives each id its
            // own PendingIntent and replaces the extras of an earlier one with the same id.
            PendingIntent contentIntent = PendingIntent.getActivity(this, mNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(contentIntent)

                    .setContentTitle(intent.getExtras().getCharSequence("alertTitle"))


                    .setContentText(intent.getExtras().getCharSequence("alertBody"))
                    .setAutoCancel(intent.getExtras().getBoolean("autoCancel"))
                    .setUsesChronometer((intent.getExtras().getBoolean("usesChronometer")));

            if (intent.getExtras().getBoolean("vibrate")) {
                // Vibration pattern: wait 500 ms, then vibrate for 500 ms.
                mBuilder.setVibrate(new long[]{500, 500});
            }

            // Sentinel values mean unset: number -1, priority -100 and when -1 leave the builder
            // defaults.
            if (intent.getExtras().getInt("number") != -1) {
                mBuilder.setNumber(intent.getExtras().getInt("number"));
            }
            if (intent.getExtras().getInt("priority") != -100) {
                mBuilder.setPriority(intent.getExtras().getInt("priority"));
            }

            // Empty ticker, sound, subText and bigText strings leave those features unset.
            if (intent.getExtras().getCharSequence("ticker").length() > 0) {
                mBuilder.setTicker(intent.getExtras().getCharSequence("ticker"));
            }
            if (intent.getExtras().getLong("when") != -1) {
                mBuilder.setWhen(intent.getExtras().getLong("when"));
            }

            if (intent.getExtras().getCharSequence("sound").length() > 0) {
                mBuilder.setSound(Uri.parse((String) intent.getExtras().getCharSequence("sound")));
            }

            if (intent.getExtras().getCharSequence("subText").length() > 0) {
                mBuilder.setSubText(intent.getExtras().getCharSequence("subText"));
            }

            if (intent.getExtras().getCharSequence("bigText").length() > 0) {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getExtras().getCharSequence("bigText")));
            }

            // When both images resolve, bigPicture wins because its setLargeIcon call comes last.
            if (launchImageBitmap != null)
                mBuilder.setLargeIcon(launchImageBitmap);
            if (bigPictureBitmap != null)
                mBuilder.setLargeIcon(bigPictureBitmap);

            if (smallIconId == 0) {
                mBuilder.setSmallIcon(R.drawable.icon);
            } else {

                mBuilder.setSmallIcon(smallIconId);
            }

            // Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());

            // With a running activity, the id and type 0 are stored on it, and a subset of the
            // extras plus type 0 is sent to onReceiveLocalNotification as a Gson JSON object.
            if (SpratAndroidActivity.getInstance() != null) {

                SpratAndroidActivity.getInstance().setNotificationID(String.valueOf(mNotificationId));
                SpratAndroidActivity.getInstance().setNotificationType(0);

                Map<String, Object> notificationData = new HashMap<String, Object>();
                notificationData.put("type", 0);
                notificationData.put("alertTitle", intent.getExtras().getCharSequence("alertTitle"));
                notificationData.put("alertBody", intent.getExtras().getCharSequence("alertBody"));
                notificationData.put("autoCancel", intent.getExtras().getBoolean("autoCancel"));
                notificationData.put("launchImage", intent.getExtras().getCharSequence("launchImage"));
                notificationData.put("sound", intent.getExtras().getCharSequence("sound"));
                notificationData.put("vibrate", intent.getExtras().getBoolean("vibrate"));
                notificationData.put("usesChronometer", intent.getExtras().getBoolean("usesChronometer"));
                notificationData.put("id", intent.getExtras().getInt("id"));
                notificationData.put("when", intent.getExtras().getLong("when"));

                SpratAndroidActivity.getInstance().onReceiveLocalNotification(new Gson().toJson(notificationData));
            }
            // End background notification callback data

            // post progress start

            final int max = intent.getExtras().getInt("progMax");
            final int progress = intent.getExtras().getInt("progress");
            final boolean indeterminate = intent.getExtras().getBoolean("progInde");
            final long progressUpdateMillis = intent.getExtras().getLong("progressUpdateTimeMillis");
            final boolean closePostProgress = intent.getExtras().getBoolean("closePostProgress");
            String iconPostProgress = (String) intent.getExtras().getCharSequence("iconPostProgress");
            // iconPostProgress is resolved like smallIcon; 0 keeps the current small icon after
            // the progress loop.
            int id = 0;

            if (iconPostProgress.length() > 0) {
                if (iconPostProgress.contains(".")) {
                    iconPostProgress = iconPostProgress.substring(0, iconPostProgress.indexOf('.'));
                }
                iconPostProgress = iconPostProgress.toLowerCase();
                id = getResources().getIdentifier(iconPostProgress, "drawable", getPackageName());
            }
            final int iconPostProgressId = id;

            final String bodyPostProgress = (String) intent.getExtras().getCharSequence("bodyPostProgress");

            // Progress updates run only for a progMax other than -1 and an empty subText.
            if (max != -1 && intent.getExtras().getCharSequence("subText").length() == 0) {

                // The thread keeps this start's builder, manager and id in these locals, so a later
                // onStart that reassigns the fields does not change what this loop updates.
                final NotificationCompat.Builder mBuilder = this.mBuilder;
                final NotificationManager mNotifyMgr = this.mNotifyMgr;
                final int mNotificationId = this.mNotificationId;
                // Each notify under the same id replaces the shown notification rather than adding
                // a new one.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Sound is cleared so the repeated posts during progress do not replay the
                        // alert sound.
                        mBuilder.setSound(null);

                        // With progMax 100 and progress 25, incr takes the values 1, 26, 51, 76
                        // and 101: five updates, the last past max, each followed by a sleep of
                        // progressUpdateTimeMillis. A progress of 0 or less makes no update.
                        for (int incr = 1; progress > 0 && incr <= max + 1; incr += progress) {

                            mBuilder.setProgress(max, incr, indeterminate);
                            mNotifyMgr.notify(mNotificationId, mBuilder.build());
                            try {
                                // An interrupt only cuts the current pause short; the loop goes
                                // on.
                                Thread.sleep(progressUpdateMillis);
                            } catch (InterruptedException e) {
                            }

                        }
                        // closePostProgress removes the progress bar from the final post;
                        // otherwise it keeps the last value set in the loop.
                        if (closePostProgress == true) {
                            mBuilder.setProgress(0, 0, indeterminate);
                        }
                        if (iconPostProgressId != 0) {
                            mBuilder.setSmallIcon(iconPostProgressId);
                        }
                        if (bodyPostProgress.length() > 0) {
                            mBuilder.setContentText(bodyPostProgress);
                        }
                        // The final post carries the cleared or kept progress, the post-progress
                        // icon and the post-progress body.
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());
                    }

                });
                t.start();
            }
        }

    }

}
