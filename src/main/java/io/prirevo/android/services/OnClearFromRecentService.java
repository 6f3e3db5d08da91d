/*
 * Runs only so that swiping the app out of recents is noticed: on task removal it cancels the
 * emulator notification, removes the saved restore flag if the activity instance exists, and stops
 * itself.
 */
package io.prirevo.android.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.prirevo.android.SpratAndroidActivity;

public class OnClearFromRecentService extends Service {

	private static final int EMULATOR_NOTIFICATION_CODE = 987;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancelling by id alone only removes a notification posted with this id and no tag.
		notificationManager.cancel(EMULATOR_NOTIFICATION_CODE);

		if(SpratAndroidActivity.getInstance() != null){
			SpratAndroidActivity.getInstance().sharedPrefs.edit().remove("restoringFromEmulatorScanner").commit();
		}
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}
}
