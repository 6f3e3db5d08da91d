package io.prirevo.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a map view is placed in. It records whether it sits in a slider drawer.
 */
public class SpMapWrapper extends FrameLayout {

    private boolean inSliderDrawer;

    public SpMapWrapper(Context context) {
        super(context);
    }

    public void inSliderDrawer(boolean in) {
        inSliderDrawer = in;
    }
}
