package io.prirevo.android.utils;

import java.io.File;

import io.prirevo.android.SpratAndroidActivity;

/**
 * The app's folders; each path ends in '/' so that callers can append names.
 */
public class FilePathUtil {

	/**
	 * Where plain relative paths of the file API land.
	 */
	public static String getFileSavingPath() {
		SpratAndroidActivity activity = SpratAndroidActivity.getInstance();
		File dir = activity.getExternalFilesDir(null);
		return (dir != null ? dir : activity.getFilesDir()).getAbsolutePath() + "/";
	}

	/**
	 * The assets of a project run in the emulator.
	 */
	public static String getEmulatorAssetsPath() {
		return SpratAndroidActivity.getInstance().getFilesDir().getAbsolutePath() + "/emulator/assets/";
	}

	/**
	 * Assets delivered by a remote update, which take the place of the packaged ones.
	 */
	public static String getRAUAssetsPath() {
		return SpratAndroidActivity.getInstance().getFilesDir().getAbsolutePath() + "/rau/assets/";
	}
}
