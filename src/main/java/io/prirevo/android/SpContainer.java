/*
 * Keeps a page's children at absolute positions and applies the engine's background, ripple and
 * touch settings to itself or a given view, turning the engine's 0xRRGGBB colours into Android
 * ARGB with toArgb. Ripple setup depends on call order: setRippleEffectColor and
 * setRippleEffectMask only store values, and setRippleEffectEnabled reads them, with the current
 * background, when it builds a ripple. A later colour or mask change therefore shows only after a
 * new ripple is built. View changes are posted to the UI thread through the activity.
 */
package io.prirevo.android;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * A view group whose children are placed at absolute positions. It is the page-level container
 * the engine fills with views, and the base of SpSliderDrawer.
 */
public class SpContainer extends AbsoluteLayout {

    /**
     * Touches are handled only when both flags are true; as fields they start false, so touches
     * pass through until they are set.
     */
    boolean touchEnable, parentTouchEnable;

    /**
     * The last ripple built, compared with the view's background so that a second enable does not
     * wrap it again.
     */
    Drawable rippleDrawable = null;
    /**
     * Colour for the next ripple; while null, enabling uses white for the enabled state.
     */
    ColorStateList rippleColorState = null;
    /**
     * Mask for the next ripple; null builds one with no mask layer.
     */
    Drawable rippleMask = null;

    public SpContainer(SpratAndroidActivity activity) {
        super(activity);
    }

    // ************************************************
    // **** Children
    // ************************************************

    public void insertViewAt__N(View view, int index) {
        // ViewGroup.addView with index -1 appends the child at the end.
        addView(view, index);
    }

    // ************************************************
    // **** Events
    // ************************************************

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets disabled touches pass to the views behind.
        return (touchEnable && parentTouchEnable) ? super.onTouchEvent(event) : false;
    }

    // ************************************************
    // **** Gestures
    // ************************************************

    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {

    }

    public void removeGesture__N(String gestureId) {

    }

    public boolean isPinchEnabled() {
        return false;
    }

    public void setPinchEnabled(boolean pinchEnabled) {

    }

    // ************************************************
    // **** Ripple
    // ************************************************

    void setRippleEffectColor(int rgb) {
        // Goes through toArgb, so 0x0000FF gives opaque red (0xFFFF0000).
        rippleColorState = ColorStateList.valueOf(toArgb(rgb));
    }

    void setRippleEffectEnabled(final View v, boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // Disabling only turns off clicking and leaves any ripple background in place.
        Drawable background = v.getBackground();
        // A ripple is built only when the current background is not already the ripple, so
        // repeated enables don't wrap a ripple inside another.
        if (enabled && (rippleDrawable == null || background == null || !background.equals(rippleDrawable))) {
            if (rippleColorState == null) {
                rippleColorState = new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled } }, new int[] { Color.WHITE });
            }
            // The colour and mask are taken now; the current background becomes the content.
            rippleDrawable = new RippleDrawable(rippleColorState, background, rippleMask);
            // The runnable keeps this ripple even if the field is replaced before it runs.
            final Drawable ripple = rippleDrawable;
            SpratAndroidActivity.runUiOperation(new Runnable() {

                @Override
                public void run() {
                    // Clicking is turned on so the view takes the pressed state that starts the
                    // ripple.
                    v.setBackground(ripple);
                    v.setClickable(true);
                }
            });
        } else if (!enabled) {
            SpratAndroidActivity.runUiOperation(new Runnable() {

                @Override
                public void run() {
                    v.setClickable(false);
                }
            });
        }
    }

    void setRippleEffectMask(String mask) {
        // The mask is named as a drawable resource; a null or unknown name gives id 0 and clears
        // the mask.
        int id = mask == null ? 0 : getResources().getIdentifier(mask, "drawable", getContext().getPackageName());
        rippleMask = id == 0 ? null : getResources().getDrawable(id);
    }

    // ************************************************
    // **** Background
    // ************************************************

    public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor, int normalStrokeColor, int activeFillColor, int activeStrokeColor, int horizontalPad, int verticalPad) {
        // Pressed uses the active colours; transparent clears the fill of both states but keeps
        // their strokes.
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(roundedEdge);
        // The stroke width is truncated: 1.9 becomes 1 pixel.
        pressed.setStroke((int) strokeWidth, toArgb(activeStrokeColor));
        pressed.setColor(transparent ? Color.TRANSPARENT : toArgb(activeFillColor));

        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(roundedEdge);
        normal.setStroke((int) strokeWidth, toArgb(normalStrokeColor));
        normal.setColor(transparent ? Color.TRANSPARENT : toArgb(normalFillColor));

        // The alpha set below covers both states; alpha 0.5 gives (int) 127.5 = 127.
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable picks the first state that matches, so pressed must be added before
        // the empty catch-all.
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] {}, normal);
        // alpha runs from 0 (invisible) to 1 (opaque).
        states.setAlpha((int) (alpha * 255));

        final Drawable newBackground = states;
        final int hPad = horizontalPad;
        final int vPad = verticalPad;
        // Background and padding change together on the UI thread; horizontalPad goes to left and
        // right, verticalPad to top and bottom.
        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                setBackground(newBackground);
                setPadding(hPad, vPad, hPad, vPad);
            }
        });
    }

    // ************************************************
    // **** Accessibility
    // ************************************************

    public void setAccessibilityIdentifier__N(String accessibilityIdentifier) {
        // The identifier is resolved as an id resource; an unknown name gives id 0.
        setId(getResources().getIdentifier(accessibilityIdentifier, "id", getContext().getPackageName()));
    }

    // Swaps the red and blue bytes and forces full opacity: 0x00112233 becomes 0xFF332211.
    static int toArgb(int rgb) {
        int red = (rgb & 0x00FF0000) >> 16;
        int blue = (rgb & 0x000000FF) << 16;
        int green = rgb & 0x0000FF00;
        // The incoming alpha byte is ignored, so 0x80112233 also gives 0xFF332211.
        return 0xFF000000 | red | blue | green;
    }
}
