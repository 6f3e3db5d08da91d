package io.prirevo.android;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

/**
 * A page of the app: the engine lays out its views at absolute positions and keeps the page's
 * reference in objectJniRef.
 */
public class SpPage extends AbsoluteLayout {

    public long objectJniRef;
    /**
     * 1 when the status bar is transparent over the page, 2 when it is opaque, 0 until set.
     */
    public int transparentStatusBar;

    public SpPage(SpratAndroidActivity sprat) {
        super(sprat);
    }

    /**
     * Places the page below what covers it: the status bar while it is visible and not
     * transparent, and the action bar while it is visible and not in overlay.
     */
    public void setPageTop() {
        SpratAndroidActivity sprat = SpratAndroidActivity.getInstance();
        int top = 0;
        if (SpStatusBar.statusBarVisible && transparentStatusBar != 1) {
            top += sprat.getStatusBarHeight__N();
        }
        if (SpActionBar.isVisible() && !SpratAndroidActivity.overlayEnabled) {
            top += sprat.getActionbarHeight__N();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof MarginLayoutParams)) {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        ((MarginLayoutParams) params).topMargin = top;
        setLayoutParams(params);
    }

    public static native void performLayout(long objectRef);
}
