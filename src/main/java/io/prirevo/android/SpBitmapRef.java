package io.prirevo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import io.prirevo.android.utils.FilePathUtil;

/**
 * Loads the bitmaps that the app's image paths name: images://, assets://, a file, or the name of
 * a packaged drawable.
 */
public class SpBitmapRef {

    private static final String IMAGES = "images://";
    private static final String ASSETS = "assets://";

    /**
     * Returns null when nothing can be loaded. A width and height above 0 scale the bitmap to that
     * size, with filtering when filter is set.
     */
    public static Bitmap getBitmap(Context context, String path, int width, int height, boolean filter) {
        if (path == null || path.length() == 0) {
            return null;
        }
        Bitmap bitmap = null;
        SpratAndroidActivity sprat = SpratAndroidActivity.getInstance();
        String emulatorPath = getEmulatorPath(context, path);
        if (emulatorPath != null) {
            bitmap = BitmapFactory.decodeFile(emulatorPath);
        } else if (path.startsWith(ASSETS)) {
            String name = path.substring(ASSETS.length());
            File file = new File((sprat != null && sprat.isemulator ? FilePathUtil.getEmulatorAssetsPath() : FilePathUtil.getRAUAssetsPath()) + name);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                try {
                    InputStream in = context.getAssets().open(name);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    bitmap = null;
                }
            }
        } else if (new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            // A drawable is named by the file name cut at its first dot, lowercased.
            String name = path.startsWith(IMAGES) ? path.substring(IMAGES.length()) : path;
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf('.'));
            }
            int id = context.getResources().getIdentifier(name.toLowerCase(), "drawable", context.getPackageName());
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        }
        return bitmap;
    }

    /**
     * The emulator's file for an images:// path, or null when not in the emulator, for another
     * kind of path, or when the emulator has no such file.
     */
    public static String getEmulatorPath(Context context, String path) {
        SpratAndroidActivity sprat = SpratAndroidActivity.getInstance();
        if (sprat == null || !sprat.isemulator || path == null || !path.startsWith(IMAGES)) {
            return null;
        }
        File file = new File(context.getFilesDir(), "emulator/images/" + path.substring(IMAGES.length()));
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
