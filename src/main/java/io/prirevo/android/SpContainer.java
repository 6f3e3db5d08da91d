package io.prirevo.android;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

/**
 * A view group whose children are placed at absolute positions. It is the page-level container
 * the engine fills with views, and the base of SpSliderDrawer.
 */
public class SpContainer extends AbsoluteLayout implements AndroidUI.WithBackground, AndroidUI.WithForeground, AndroidUI.WithGeometry, AndroidUI.WithGesture, AndroidUI.WithEvents, AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithAccessibilityIdentifier {

    private static AndroidUI androidUI = new AndroidUI();

    private final SpratAndroidActivity activity;
    private AndroidUI.EventNativeBridge jniEvents;
    long jniEventRef;

    boolean touchEnable, parentTouchEnable;

    Drawable rippleDrawable = null;
    ColorStateList rippleColorState = null;
    Drawable rippleMask = null;

    public SpContainer(SpratAndroidActivity activity) {
        super(activity);
        // Subclasses keep their children elsewhere (SpSliderDrawer's mcontainer), so nothing is
        // added here.
        this.activity = activity;
    }

    // ************************************************
    // **** Children
    // ************************************************

    public void insertViewAt__N(View view, int index) {
        // A view that still has a parent cannot be added, so it is detached first.
        ViewParent prevParent = view.getParent();
        if (prevParent instanceof ViewGroup) {
            ((ViewGroup) prevParent).removeView(view);
        }
        addView(view, index);
    }

    // ************************************************
    // **** Geometry
    // ************************************************

    @Override
    public void setPosition__N(int left, int top, int width, int height, int right, int bottom) {
        androidUI.setPosition(this, left, top, width, height, right, bottom);
    }

    @Override
    public void setVisible__N(boolean visible, boolean animate, boolean toTop) {
        androidUI.setVisible(this, visible, animate, toTop);
    }

    @Override
    public void setElevation__N(float elevation) {
        androidUI.setElevation(this, elevation);
    }

    @Override
    public void resetZ__N(float z) {
        // Ripple is turned off before the Z is reset, as in the other views.
        setRippleEffectEnabled(this, false);
        androidUI.resetZ(this, z);
    }

    // ************************************************
    // **** Animation
    // ************************************************

    @Override
    public void animate__N(long jsAnimationId, String property, String endValue, int ease, int duration, long jniReference) {
        androidUI.animate(this, jsAnimationId, property, endValue, ease, duration, jniReference);
    }

    @Override
    public void revealAnimate__N(long jsAnimationId, String effect, int centerX, int centerY, int from, int to, long jniReference) {
        androidUI.revealAnimate(this, jsAnimationId, effect, centerX, centerY, from, to, jniReference);
    }

    // ************************************************
    // **** Events
    // ************************************************

    @Override
    public void enableEvent__N(long jniReference, int eventId) {
        // The reference is stored even when it is -1, but no handler is created then.
        jniEventRef = jniReference;
        if (jniReference != -1) {
            jniEvents = androidUI.createEventHandler(activity, this, jniEvents, jniReference, eventId);
        }
    }

    @Override
    public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
        this.touchEnable = touchEnable;
        this.parentTouchEnable = parentTouchEnable;
        // Touches reach the engine only when touch is enabled here and on the parent.
        jniEvents = androidUI.enableTouch(this, jniEvents, touchEnable && parentTouchEnable);
    }

    @Override
    public boolean getTouchEnabled() {
        return touchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets disabled touches pass to the views behind.
        return (touchEnable && parentTouchEnable) ? super.onTouchEvent(event) : false;
    }

    // ************************************************
    // **** Gestures
    // ************************************************

    @Override
    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {

    }

    @Override
    public void removeGesture__N(String gestureId) {

    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean pinchEnabled) {

    }

    // ************************************************
    // **** Ripple
    // ************************************************

    @Override
    public void setRippleEffectColor__N(int rgb) {
        setRippleEffectColor(rgb);
    }

    @Override
    public void setRippleEffectEnabled__N(boolean enabled) {
        setRippleEffectEnabled(this, enabled);
    }

    @Override
    public void setRippleEffectMask__N(String mask) {
        setRippleEffectMask(mask);
    }

    void setRippleEffectColor(int rgb) {
        // RippleDrawable needs API 21, so below it ripple settings are ignored.
        if (Build.VERSION.SDK_INT < 21) return;

        rippleColorState = new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled } }, new int[] { toArgb(rgb) });
    }

    void setRippleEffectEnabled(final View v, boolean enabled) {
        if (Build.VERSION.SDK_INT < 21) return;

        Drawable background = v.getBackground();
        // A ripple is built only when the current background is not already the ripple, so
        // repeated enables don't wrap a ripple inside another.
        if (enabled && (rippleDrawable == null || background == null || !background.equals(rippleDrawable))) {
            if (rippleColorState == null) {
                rippleColorState = new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled } }, new int[] { Color.WHITE });
            }
            // The colour and mask are taken now; the current background becomes the content.
            rippleDrawable = new RippleDrawable(rippleColorState, background, rippleMask);
            final Drawable ripple = rippleDrawable;
            SpratAndroidActivity.runUiOperation(new Runnable() {

                @Override
                public void run() {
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
        // Null clears the mask; an empty name or an unknown resource keeps the previous one.
        if (mask == null) {
            rippleMask = null;
            return;
        }
        SpratAndroidActivity sprat = SpratAndroidActivity.getInstance();
        // Names with this prefix are downloaded images; on a non-scanner emulator every name is
        // a file. Both are loaded as bitmaps, other names are drawable resources.
        boolean fromImageWall = mask.startsWith("temp_adwnMx_");
        if (fromImageWall || (sprat.isemulator && !sprat.isScannerEmulator)) {
            Bitmap bitmap = sprat.getBitmap(mask);
            if (bitmap != null)
                rippleMask = new BitmapDrawable(getResources(), bitmap);
        } else if (mask.length() > 0) {
            // "Mask.PNG" is looked up as the drawable "mask".
            if (mask.contains(".")) {
                mask = mask.substring(0, mask.indexOf('.'));
            }
            mask = mask.toLowerCase();
            int id = sprat.getResources().getIdentifier(mask, "drawable", sprat.getPackageName());
            if (id != 0)
                rippleMask = sprat.getResources().getDrawable(id);
        }
    }

    // ************************************************
    // **** Background and foreground
    // ************************************************

    @Override
    public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor, int normalStrokeColor, int activeFillColor, int activeStrokeColor, int horizontalPad, int verticalPad) {
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(roundedEdge);
        pressed.setStroke((int) strokeWidth, toArgb(activeStrokeColor));
        pressed.setColor(transparent ? Color.TRANSPARENT : toArgb(activeFillColor));

        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(roundedEdge);
        normal.setStroke((int) strokeWidth, toArgb(normalStrokeColor));
        normal.setColor(transparent ? Color.TRANSPARENT : toArgb(normalFillColor));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] {}, normal);
        // alpha runs from 0 (invisible) to 1 (opaque).
        states.setAlpha((int) (alpha * 255));

        final Drawable newBackground = states;
        final int hPad = horizontalPad;
        final int vPad = verticalPad;
        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                setBackground(newBackground);
                setPadding(hPad, vPad, hPad, vPad);
            }
        });
    }

    @Override
    public void setForeground__N(String fontName, String fontFamilyName, int color, int pressedColor, int textAlignH, int textAlignV, float fontSize, float fontSizeMin, boolean multiLine, boolean showScrollBar, boolean autoLink, boolean autoAdjustFontSize,
            boolean bold, boolean italic, boolean underlined, float alpha, boolean strikeThrough) {
        // A container has no text to style.
    }

    // ************************************************
    // **** Accessibility
    // ************************************************

    @Override
    public void setAccessibilityIdentifier__N(String accessibilityIdentifier) {
        // The identifier is resolved as an id resource; an unknown name gives id 0.
        setId(getResources().getIdentifier(accessibilityIdentifier, "id", getContext().getPackageName()));
    }

    // Swaps the red and blue bytes and forces full opacity: 0x00112233 becomes 0xFF332211.
    static int toArgb(int rgb) {
        int red = (rgb & 0x00FF0000) >> 16;
        int blue = (rgb & 0x000000FF) << 16;
        int green = rgb & 0x0000FF00;
        return 0xFF000000 | red | blue | green;
    }
}
