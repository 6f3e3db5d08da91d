/*
 * Static helpers that drive the activity window's status bar: its visibility through the
 * fullscreen flag, its color, its translucency, and a measurement of its height. statusBarVisible
 * is shared state that SpSliderDrawer reads when it computes its top margin. A change of
 * visibility makes the current page recompute its top and run a native layout, and clears the page
 * slider drawer's cached params so that its margin is reapplied.
 */
package io.prirevo.android;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SpStatusBar {

    public static boolean statusBarVisible = false;

    /**
     * Posted to the UI thread; the color and translucency helpers each post once more, so they run
     * after this runnable. Color 0 ends up as opaque black.
     */
    public static void reset() {
        SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBackGroundColor__N(0);
                setTransparent__N(false);
                setVisible__N(false);
            }
        });
    }

    /**
     * Returns 1 when the visibility actually changed and 0 otherwise, but the window flags are
     * reapplied in either case. Showing clears FLAG_FULLSCREEN and, on API 16 and above, lays
     * content out behind the bar; hiding sets FLAG_FULLSCREEN.
     */
    public static int setVisible__N(boolean visible) {
        int resizeNecessity = 0;

        if (statusBarVisible != visible)
            resizeNecessity = 1;

        statusBarVisible = visible;

        if (statusBarVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                SpratAndroidActivity.getInstance().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            SpratAndroidActivity.getInstance().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            SpratAndroidActivity.getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (resizeNecessity > 0 && SpratAndroidActivity.getInstance().currentPage != null) {

            // Clearing lparams makes the drawer's next setSliderDrawerTop apply the new margin.
            if (!SpratAndroidActivity.getInstance().firstSliderDrawer && SpratAndroidActivity.pageSliderDrawer != null) {
                SpratAndroidActivity.pageSliderDrawer.lparams = null;
            }
            SpratAndroidActivity.getInstance().currentPage.setPageTop();
            SpPage.performLayout(SpratAndroidActivity.getInstance().currentPage.objectJniRef);
        }

        return resizeNecessity;
    }

    private static int sColor = Color.WHITE;

    /**
     * Uses the same red and blue byte swap with forced opacity as the drawer ripple, so 0x00112233
     * becomes 0xFF332211. Below Lollipop nothing happens.
     */
    public static void setBackGroundColor__N(final int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int alpha = 0xFF;
            alpha = alpha << 24;// alpha
            int red = (color & 0x00FF0000) >> 16;
            int blue = (color & 0x000000FF) << 16;
            int green = (color & 0x0000FF00);
            final int colorWithAlpha = alpha | red | blue | green;

            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // setStatusBarColor takes effect only while the window draws system bar
                    // backgrounds.
                    SpratAndroidActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    sColor = color;
                    SpratAndroidActivity.getInstance().getWindow().setStatusBarColor(colorWithAlpha);

                }
            });
        }
    }

    public static void setTransparent__N(final boolean transparent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Window w = SpratAndroidActivity.getInstance().getWindow();
                    if (transparent) {
                        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // The current page, when there is one, records 1 when transparent and 2
                        // when opaque.
                        if (SpratAndroidActivity.getInstance().currentPage != null)
                            SpratAndroidActivity.getInstance().currentPage.transparentStatusBar = 1;
                    } else {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // This replaces the whole system UI visibility value, so it also drops
                        // LAYOUT_STABLE set by setVisible__N.
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        if (SpratAndroidActivity.getInstance().currentPage != null)
                            SpratAndroidActivity.getInstance().currentPage.transparentStatusBar = 2;
                    }
                }
            });
        }
    }

    /**
     * Takes the top of the visible display frame; when that is 0, it estimates 25 dp from the
     * larger of xdpi and densityDpi, so 480 gives a scale of 3 and a result of 75.
     */
    public static int getStatusBarHeight__N() {
        Rect rect = new Rect();
        Window window = SpratAndroidActivity.getInstance().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int result = 0;
        if (rect.top > 0)
            result = rect.top;
        if (result == 0) {
            // fall back to an estimate of 25dp when the visible frame gives no top inset
            DisplayMetrics dm = SpratAndroidActivity.getInstance().getResources().getDisplayMetrics();
            float nativeDP = Math.max(dm.xdpi, dm.densityDpi);
            float scale = nativeDP / DisplayMetrics.DENSITY_DEFAULT;
            result = Math.round(25 * scale);
        }
        return result;
    }
}
