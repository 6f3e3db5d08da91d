package io.prirevo.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shared view operations behind the __N methods of the UI classes, and the interfaces that group
 * those methods. Changes to views are run on the UI thread through the activity.
 */
public class AndroidUI {

    public AndroidUI() {
    }

    // ************************************************
    // **** Geometry
    // ************************************************

    /**
     * The view is placed in its AbsoluteLayout parent at (left, top) with the given size. right
     * and bottom are anchors and are not used here.
     */
    public void setPosition(final View v, final int left, final int top, final int width, final int height, int right, int bottom) {
        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                v.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
            }
        });
    }

    /**
     * Hidden views are GONE, so they take no room. The animate flag is not used; toTop raises a
     * view that is being shown above its siblings.
     */
    public void setVisible(final View v, final boolean visible, boolean animate, final boolean toTop) {
        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible && toTop) {
                    v.bringToFront();
                }
            }
        });
    }

    public void setElevation(final View v, final float elevation) {
        // Elevation needs API 21; below it the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                v.setElevation(elevation);
            }
        });
    }

    public void resetZ(final View v, final float z) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                v.setZ(z);
            }
        });
    }

    // ************************************************
    // **** Animation
    // ************************************************

    /**
     * Animates the float property (e.g. "alpha", "translationX") to endValue. ease: 0 linear,
     * 1 ease-in, 2 ease-out, 3 ease-in-out; any other value is linear.
     */
    public void animate(final View v, long jsAnimationId, final String property, String endValue, final int ease, final int duration, long jniReference) {
        final float end = Float.parseFloat(endValue);

        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, end);
                animator.setDuration(duration);
                animator.setInterpolator(interpolatorFor(ease));
                animator.start();
            }
        });
    }

    static TimeInterpolator interpolatorFor(int ease) {
        switch (ease) {
        case 1:
            return new AccelerateInterpolator();
        case 2:
            return new DecelerateInterpolator();
        case 3:
            return new AccelerateDecelerateInterpolator();
        default:
            return new LinearInterpolator();
        }
    }

    /**
     * A circular reveal from radius "from" to radius "to" around (centerX, centerY). Needs API 21.
     * The effect name is not used.
     */
    public void revealAnimate(final View v, long jsAnimationId, String effect, final int centerX, final int centerY, final int from, final int to, long jniReference) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        SpratAndroidActivity.runUiOperation(new Runnable() {

            @Override
            public void run() {
                Animator animator = ViewAnimationUtils.createCircularReveal(v, centerX, centerY, from, to);
                animator.start();
            }
        });
    }

    // ************************************************
    // **** Events
    // ************************************************

    /**
     * Returns the view's bridge, created when there is none yet, with the activity and event
     * reference updated and eventId added to its enabled events.
     */
    public EventNativeBridge createEventHandler(SpratAndroidActivity activity, View v, EventNativeBridge current, long eventRef, int eventId) {
        EventNativeBridge bridge = current;
        if (bridge == null) {
            bridge = new EventNativeBridge(activity, eventRef);
        }
        bridge.activity = activity;
        bridge.eventRef = eventRef;
        bridge.enabledEvents.add(eventId);
        return bridge;
    }

    /**
     * The bridge listens to the view's touches only when enable is true and there is a bridge;
     * otherwise the view's touch listener is removed.
     */
    public EventNativeBridge enableTouch(View v, EventNativeBridge bridge, boolean enable) {
        if (enable && bridge != null) {
            v.setOnTouchListener(bridge);
        } else {
            v.setOnTouchListener(null);
        }
        return bridge;
    }

    // ************************************************
    // **** Text
    // ************************************************

    /**
     * Applies bold and italic to the view's current typeface and sets or clears the underline.
     */
    public static void setTextStyle(TextView tv, boolean bold, boolean italic, boolean underline) {
        int style = Typeface.NORMAL;
        if (bold) style |= Typeface.BOLD;
        if (italic) style |= Typeface.ITALIC;

        // create() also gives the plain variant, so a style can be taken away again.
        Typeface typeface = Typeface.create(tv.getTypeface(), style);
        tv.setTypeface(typeface, style);

        if (underline) {
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            tv.setPaintFlags(tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    // ************************************************
    // **** Event bridge
    // ************************************************

    /**
     * Hands a view's touches to the engine: every enabled event id is fired with the event
     * reference. It never consumes the touch.
     */
    public static class EventNativeBridge implements View.OnTouchListener {

        public SpratAndroidActivity activity;
        public long eventRef;
        public final Set<Integer> enabledEvents = new LinkedHashSet<Integer>();

        public EventNativeBridge(SpratAndroidActivity activity, long eventRef) {
            this.activity = activity;
            this.eventRef = eventRef;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            for (Integer id : enabledEvents) {
                activity.fireEvent(id, eventRef);
            }
            return false;
        }
    }

    // ************************************************
    // **** Interfaces of the UI classes
    // ************************************************

    public interface WithGeometry {
        void setPosition__N(int left, int top, int width, int height, int right, int bottom);

        void setVisible__N(boolean visible, boolean animate, boolean toTop);

        void setElevation__N(float elevation);

        void resetZ__N(float z);
    }

    public interface WithAnimatable {
        void animate__N(long jsAnimationId, String property, String endValue, int ease, int duration, long jniReference);

        void revealAnimate__N(long jsAnimationId, String effect, int centerX, int centerY, int from, int to, long jniReference);
    }

    public interface WithEvents {
        void enableEvent__N(long jniReference, int eventId);

        void enableTouch__N(boolean touchEnable, boolean parentTouchEnable);

        boolean getTouchEnabled();
    }

    public interface WithGesture {
        void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps);

        void removeGesture__N(String gestureId);

        boolean isPinchEnabled();

        void setPinchEnabled(boolean pinchEnabled);
    }

    public interface WithEffects {
        void setRippleEffectColor__N(int rgb);

        void setRippleEffectEnabled__N(boolean enabled);

        void setRippleEffectMask__N(String mask);
    }

    public interface WithAccessibilityIdentifier {
        void setAccessibilityIdentifier__N(String accessibilityIdentifier);
    }

    public interface WithBackground {
        void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor, int normalStrokeColor, int activeFillColor,
                int activeStrokeColor, int horizontalPad, int verticalPad);
    }

    public interface WithForeground {
        void setForeground__N(String fontName, String fontFamilyName, int color, int pressedColor, int textAlignH, int textAlignV, float fontSize, float fontSizeMin,
                boolean multiLine, boolean showScrollBar, boolean autoLink, boolean autoAdjustFontSize, boolean bold, boolean italic, boolean underlined, float alpha,
                boolean strikeThrough);
    }
}
